package compat;

/** Base of transports; legacy.LegacyTransport keeps its old name. */
public class BaseTransport {
}
