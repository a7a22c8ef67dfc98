package fi.fenravo.kit;

/**
 * Declares no members; being abstract, it cannot be instantiated.
 */
public abstract class Constants {
}
