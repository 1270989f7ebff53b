package support;

/** Base of backends; legacy.LegacyBackend keeps its old name. */
public class BaseBackend {
}
