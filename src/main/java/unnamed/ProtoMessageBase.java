package unnamed;

public abstract class ProtoMessageBase<MessageType extends ProtoMessage>
        implements MessageParser<MessageType> {

    // Initializes the extension registry as soon as this class loads.
    static {
        // Forces the registry loader to initialize once this class loads.
        ExtensionRegistryLoader.getEmptyRegistry();
    }

}
