/*
 * Base for Struts 2 actions that writes JSON to the current servlet response, optionally adding
 * headers that forbid caching.
 */
package framework.web.struts2.actions;

import framework.core.config.GlobalConfig;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

import com.opensymphony.xwork2.ActionSupport;

public abstract class Struts2BaseAction extends ActionSupport {

	private static final long serialVersionUID = 2263181958153436093L;

	/**
	 * Writes the JSON text to the response in the default web encoding.
	 */
	protected void renderJson(String json, boolean noCache) throws IOException {
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType("application/json;charset=" + GlobalConfig.getDefaultWebEncoding());
		if (noCache) {
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache, no-store");
			response.setDateHeader("Expires", 0);
		}
		response.getWriter().write(json);
		response.getWriter().flush();
	}

}
