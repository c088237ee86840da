/*
 * Converts beans to JSON text and back through one Jackson ObjectMapper; toText simply delegates
 * to toJson, and either direction wraps a Jackson IOException in a BeanMappingException whose
 * message quotes the input.
 */
package framework.bean.mapping;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Maps beans to JSON and back with Jackson.
 */
public class JsonMapper implements BeanMapper {

	/**
	 * A single mapper with default settings serves every call of this instance.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();

	public String toJson(Object bean) throws BeanMappingException {
		try {
			return objectMapper.writeValueAsString(bean);
		} catch (IOException ex) {
			throw new BeanMappingException(String.format("Could not map bean[%s] to JSON.", bean), ex);
		}
	}

	@Override
	public String toText(Object bean) throws BeanMappingException {
		return toJson(bean);
	}

	@Override
	public <T> T fromText(String text, Class<T> beanClass) throws BeanMappingException {
		try {
			return objectMapper.readValue(text, beanClass);
		} catch (IOException ex) {
			throw new BeanMappingException(
					String.format("Could not map JSON[%s] to bean[%s].", text, beanClass.getName()), ex);
		}
	}

}
