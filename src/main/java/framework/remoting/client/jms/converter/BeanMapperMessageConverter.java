/*
 * Converts between Java objects and JMS messages by having a BeanMapper turn beans into text and
 * back. On the way out, toMessage builds a text or bytes body according to targetMessageType and
 * then writes the object's class name into a string property. On the way in, fromMessage loads the
 * class from that property first and then picks a decoder by message kind. Bytes messages also
 * carry their charset name in a property, which the reader prefers over its own configured
 * encoding. Sender and reader must use the same two property names, or the reader cannot find the
 * target class.
 */
package framework.remoting.client.jms.converter;

import framework.bean.mapping.BeanMapper;
import framework.bean.mapping.BeanMappingException;
import framework.core.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageConverter;
import org.springframework.jms.support.converter.MessageType;
import org.springframework.util.ClassUtils;

public class BeanMapperMessageConverter implements MessageConverter {

	/**
	 * Default string-property key under which the charset of a bytes body is written and later
	 * read.
	 */
	public static final String DEFAULT_ENCODING_PROPERTY_NAME = "MessageEncoding";

	/**
	 * Default string-property key for the fully qualified bean class name; fromMessage fails when
	 * a message lacks it.
	 */
	public static final String DEFAULT_BEAN_CLASS_NAME_PROPERTY_NAME = "TargetBeanClassName";

	private BeanMapper beanMapper;

	/**
	 * Selects the body kind in toMessage: TEXT and BYTES are mapped here, and any other value is
	 * passed to mapToMessage.
	 */
	private MessageType targetMessageType = MessageType.TEXT;

	private String encodingPropertyName = DEFAULT_ENCODING_PROPERTY_NAME;

	private String beanClassNamePropertyName = DEFAULT_BEAN_CLASS_NAME_PROPERTY_NAME;

	/**
	 * Charset used to encode bytes bodies, and the fallback when a bytes message has no usable
	 * encoding property.
	 */
	private String encoding = "UTF-8";

	public BeanMapperMessageConverter(BeanMapper beanMapper) {
		this.beanMapper = beanMapper;
	}

	/**
	 * BeanMappingException and UnsupportedEncodingException are both wrapped in
	 * MessageConversionException naming the object's and the mapper's classes, while JMSException
	 * passes through unchanged.
	 */
	@Override
	public Message toMessage(Object object, Session session) throws JMSException, MessageConversionException {
		Message result = null;
		try {
			switch (this.targetMessageType) {
			case TEXT:
				result = mapToTextMessage(object, session);
				break;
			case BYTES:
				result = mapToBytesMessage(object, session);
				break;
			default:
				result = mapToMessage(object, session, this.targetMessageType);
				break;
			}
		} catch (BeanMappingException ex) {
			throw new MessageConversionException(String.format("Could not map object [%s] of bean mapper[%s].",
					object.getClass().getName(), getBeanMapper().getClass().getName()), ex);
		} catch (UnsupportedEncodingException ex) {
			throw new MessageConversionException(String.format("Could not map object [%s] of bean mapper[%s].",
					object.getClass().getName(), getBeanMapper().getClass().getName()), ex);
		}
		// Runs only after the switch has produced a message, so the class-name property lands on
		// whichever body type was built; fromMessage relies on it to choose the target class.
		setTargetBeanClassOnMessage(object, result);
		return result;
	}

	protected TextMessage mapToTextMessage(Object object, Session session) throws JMSException, BeanMappingException {
		return session.createTextMessage(getBeanMapper().toText(object));
	}

	protected BytesMessage mapToBytesMessage(Object object, Session session)
			throws JMSException, BeanMappingException, UnsupportedEncodingException {
		// The whole mapped text is written into the message body at once.
		BytesMessage message = session.createBytesMessage();
		// An unknown charset name raises UnsupportedEncodingException here, and toMessage turns it
		// into a MessageConversionException.
		message.writeObject(getBeanMapper().toText(object).getBytes(this.encoding));
		// Recording the charset lets a reader configured with a different default still decode
		// these bytes correctly.
		message.setStringProperty(this.encodingPropertyName, this.encoding);
		return message;
	}

	protected Message mapToMessage(Object object, Session session, MessageType targetMessageType)
			throws JMSException, BeanMappingException {
		// to be supplemented the message convert
		throw new IllegalArgumentException(String.format(
				"Unsupported message type [%s]. Message Converter[%s] only supports TextMessages and BytesMessages.",
				targetMessageType.name(), getClass().getName()));
	}

	/**
	 * The class is resolved before the body is read, so a message without the class-name property
	 * fails even when its body is fine. Only BeanMappingException is wrapped here; other
	 * exceptions from the decoders propagate as thrown.
	 */
	@Override
	public Object fromMessage(Message message) throws JMSException, MessageConversionException {
		Class<?> targetBeanClass = extractClassFromMessage(message);
		try {
			if (message instanceof TextMessage) {
				return convertFromTextMessage(((TextMessage) message), targetBeanClass);
			} else if (message instanceof BytesMessage) {
				return convertFromBytesMessage(((BytesMessage) message), targetBeanClass);
			}
			return convertFromMessage(message, targetBeanClass);
		} catch (BeanMappingException ex) {
			throw new MessageConversionException(String.format("Failed to convert message[%s] to bean[%s].",
					message.toString(), targetBeanClass.getName()), ex);
		}
	}

	protected Object convertFromTextMessage(TextMessage message, Class<?> targetBeanClass)
			throws JMSException, BeanMappingException {
		return getBeanMapper().fromText(message.getText(), targetBeanClass);
	}

	protected Object convertFromBytesMessage(BytesMessage message, Class<?> targetBeanClass)
			throws JMSException, BeanMappingException {
		// A non-blank encoding property on the message wins, and an absent or blank one keeps the
		// configured value. For example, with UTF-8 configured and the property set to ISO-8859-1,
		// the body is decoded as ISO-8859-1.
		String encodingUsed = this.encoding;
		if (message.propertyExists(this.encodingPropertyName)) {
			String messagePropertyEncoding = message.getStringProperty(this.encodingPropertyName);
			if (StringUtils.hasText(messagePropertyEncoding)) {
				encodingUsed = messagePropertyEncoding;
			}
		}
		// Read String from message using encoding.
		byte[] bytes = new byte[(int) message.getBodyLength()];
		// The array is sized from getBodyLength, narrowed from long to int, so this single
		// readBytes call takes the whole body.
		message.readBytes(bytes);
		try {
			// An unknown charset name from the message property surfaces here and is reported as a
			// MessageConversionException naming that charset.
			return getBeanMapper().fromText(new String(bytes, encodingUsed), targetBeanClass);
		} catch (UnsupportedEncodingException ex) {
			throw new MessageConversionException(
					String.format("Cannot convert bytes to String of encoding[%s]", encodingUsed), ex);
		}
	}

	protected Object convertFromMessage(Message message, Class<?> targetBeanClass) throws JMSException {
		// to be supplemented the message convert
		throw new IllegalArgumentException(String.format("Unsupported convert message[%s]  to bean[%s].",
				message.toString(), targetBeanClass.getName()));
	}

	protected Class<?> extractClassFromMessage(Message message) throws JMSException {
		// An empty or missing property stops conversion with a MessageConversionException before
		// any class loading is tried.
		String beanClassName = message.getStringProperty(this.beanClassNamePropertyName);
		if (StringUtils.isEmpty(beanClassName)) {
			throw new MessageConversionException(
					String.format("Could not find beanClassName property[%s] in message[%s] string property.",
							this.beanClassNamePropertyName, message.toString()));
		}
		try {
			// The class is loaded through this converter's own class loader, so the bean class
			// must be visible to it; any Throwable, such as a missing class or a linkage error,
			// becomes a MessageConversionException.
			return ClassUtils.forName(beanClassName, getClass().getClassLoader());
		} catch (Throwable ex) {
			throw new MessageConversionException(
					String.format("Failed to resolve bean class name [%s].", beanClassName), ex);
		}
	}

	protected void setTargetBeanClassOnMessage(Object object, Message message) throws JMSException {
		message.setStringProperty(this.beanClassNamePropertyName, object.getClass().getName());
	}

	protected BeanMapper getBeanMapper() {
		return beanMapper;
	}

	/**
	 * A null argument is ignored, which keeps TEXT or the last non-null type that was set.
	 */
	public void setTargetMessageType(MessageType targetMessageType) {
		if (targetMessageType != null) {
			this.targetMessageType = targetMessageType;
		}
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setEncodingPropertyName(String encodingPropertyName) {
		this.encodingPropertyName = encodingPropertyName;
	}

	public void setBeanClassNamePropertyName(String beanClassNamePropertyName) {
		this.beanClassNamePropertyName = beanClassNamePropertyName;
	}

}
