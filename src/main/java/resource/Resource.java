package resource;

/**
 * A decoded resource of type Z, as decoders, encoders and transformations pass it on; nothing in
 * the app reads one yet, so it declares no method.
 */
public interface Resource<Z> {
}
