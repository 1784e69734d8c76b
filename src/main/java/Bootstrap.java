/**
 * Declares an empty public class with no fields, methods or state of its own.
 */
public class Bootstrap {
}
