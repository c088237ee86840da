/*
 * Checked failure of a BeanMapper, carrying a message and its cause.
 */
package framework.bean.mapping;

public class BeanMappingException extends Exception {

	private static final long serialVersionUID = -3961425730925634829L;

	public BeanMappingException(String message, Throwable cause) {
		super(message, cause);
	}

}
