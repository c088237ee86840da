/*
 * Sends beans through an in-VM ActiveMQ queue using a JmsTemplate whose converter maps them to
 * JSON. It checks that they come back equal, as text messages by default and as bytes messages in
 * another encoding. It also checks that conversion fails on a message without a class-name
 * property and on text that is not JSON. The broker connection opens once for the class and closes
 * after all tests, and each test instance gets its own converter and template on the one queue.
 */
package framework.remoting.client.jms.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import framework.bean.mapping.JsonMapper;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jms.connection.SingleConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageType;

public class BeanMapperMessageConverterTest {

	public static class Item {
		public String name;
		public int count;

		/**
		 * Public no-argument constructor lets the JSON mapper create the bean while reading.
		 */
		public Item() {
		}

		Item(String name, int count) {
			this.name = name;
			this.count = count;
		}

		@Override
		public boolean equals(Object other) {
			// Value equality lets assertEquals compare the received bean with the sent one; name
			// must be non-null.
			return other instanceof Item && ((Item) other).name.equals(name) && ((Item) other).count == count;
		}

		@Override
		public int hashCode() {
			return name.hashCode() + count;
		}
	}

	private static SingleConnectionFactory connectionFactory;

	private final BeanMapperMessageConverter converter = new BeanMapperMessageConverter(new JsonMapper());

	/**
	 * Safe to build here only because JUnit runs BeforeClass before creating any test instance.
	 */
	private final JmsTemplate jmsTemplate = new JmsTemplate(connectionFactory);

	@BeforeClass
	public static void startBroker() {
		connectionFactory = new SingleConnectionFactory(
				new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false"));
	}

	@AfterClass
	public static void stopBroker() {
		connectionFactory.destroy();
	}

	public BeanMapperMessageConverterTest() {
		jmsTemplate.setMessageConverter(converter);
		jmsTemplate.setDefaultDestinationName("items");
		// Five seconds lets a receive with nothing queued return null instead of waiting forever.
		jmsTemplate.setReceiveTimeout(5000);
	}

	@Test
	public void sendsBeanAsTextAndAsBytesAndReceivesItBack() throws Exception {
		Item item = new Item("pen", 3);
		jmsTemplate.convertAndSend(item);
		assertEquals(item, jmsTemplate.receiveAndConvert());

		// Changing the shared converter affects later sends; the raw receive below lets the
		// message type be checked.
		converter.setTargetMessageType(MessageType.BYTES);
		// UTF-16 and an accented name show that decoding uses the same encoding as encoding.
		converter.setEncoding("UTF-16");
		Item accented = new Item("stylo à bille", 2);
		jmsTemplate.convertAndSend(accented);
		Message message = jmsTemplate.receive();
		assertTrue(message instanceof BytesMessage);
		assertEquals(accented, converter.fromMessage(message));
	}

	@Test
	public void failsOnMissingClassNameAndOnTextThatIsNotJson() {
		// Valid JSON but no class-name property, so the converter has no bean class to build.
		jmsTemplate.send(session -> session.createTextMessage("{\"name\":\"pen\",\"count\":3}"));
		assertThrows(MessageConversionException.class, jmsTemplate::receiveAndConvert);

		// The class is named here, so only the malformed text can make the conversion fail.
		jmsTemplate.send(session -> {
			TextMessage message = session.createTextMessage("not json");
			message.setStringProperty(BeanMapperMessageConverter.DEFAULT_BEAN_CLASS_NAME_PROPERTY_NAME,
					Item.class.getName());
			return message;
		});
		assertThrows(MessageConversionException.class, jmsTemplate::receiveAndConvert);
	}

}
