package o4;

/** Base of the string helpers c_2. */
public class o_2 {
}
