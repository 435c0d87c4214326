package f1;

/**
 * The base class of RestoreConstants; it holds nothing of its own.
 */
public class a_2 {
}
