/*
 * Builds one MessageInfoFactory that merges the lite factory with a descriptor-based one, which is
 * looked up by reflection when the registry is constructed. If that class or its getInstance
 * method cannot be reached, NULL_FACTORY takes its place, so support falls back to lite types
 * only. CompositeFactory asks its factories in array order and hands the message type to the first
 * one that reports support.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

/**
 * A registry of message info that is used to generate parsers and serializers for protocol buffers.
 */
public final class MessageInfoRegistry implements SchemaFactory {
  public final MessageInfoFactory factory;

  public MessageInfoRegistry() throws ClassNotFoundException,
	  IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    MessageInfoFactory[] factories = new MessageInfoFactory[2];
    factories[0] = LiteMessageInfoFactory.DEFAULT;
    MessageInfoFactory descriptorFactory;
    // Any exception from loading the class, finding the method or invoking it lands in the catch
    // below, so construction does not fail when the descriptor factory is absent.
    try {
      descriptorFactory = (MessageInfoFactory) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory")
          .getDeclaredMethod("getInstance").invoke(null);
    } catch (Exception e) {
      descriptorFactory = NULL_FACTORY;
    }
    factories[1] = descriptorFactory;
    CompositeFactory composite = new CompositeFactory(factories);
    // Reading the charset makes sure its holder class is initialized here.
    Charset charset = ProtoInternal.CHARSET;
    factory = composite;
  }

  /**
   * Reports no type as supported, so a composite never reaches its messageInfoFor.
   */
  public static final MessageInfoFactory NULL_FACTORY =
      new MessageInfoFactory() {
        @Override
        public MessageInfo messageInfoFor(Class<?> messageType) {
          throw new IllegalStateException("This should never be called.");
        }

        @Override
        public boolean isSupported(Class<?> messageType) {
          return false;
        }
      };

  /**
   * A factory which combines a list of other factories.
   */
  public static class CompositeFactory implements MessageInfoFactory {
    public MessageInfoFactory[] factories;

    public CompositeFactory(MessageInfoFactory... factories) {
      this.factories = factories;
    }

    @Override
    public MessageInfo messageInfoFor(Class<?> messageType) {
      // Order decides precedence: the lite factory at index 0 wins for any type that both
      // factories support.
      for (MessageInfoFactory factory : factories) {
        if (factory.isSupported(messageType)) {
          return factory.messageInfoFor(messageType);
        }
      }
      throw new UnsupportedOperationException("No factory is available for message type: "
          + messageType.getName());
    }

    @Override
    public boolean isSupported(Class<?> messageType) {
      for (MessageInfoFactory factory : factories) {
        if (factory.isSupported(messageType)) {
          return true;
        }
      }
      return false;
    }
  }
}
