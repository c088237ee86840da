package framework.bean.mapping;

/**
 * Maps a bean to text and text back to a bean.
 */
public interface BeanMapper {

	/**
	 * Both directions report failure through the checked BeanMappingException, so callers must
	 * handle it.
	 */
	String toText(Object bean) throws BeanMappingException;

	<T> T fromText(String text, Class<T> beanClass) throws BeanMappingException;

}
