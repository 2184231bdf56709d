// Stand-in for the AndBase library: the date helper class the app's QkyDateUtil extends (the app calls none of its members).
package com.ab.util;

public class AbDateUtil {
}
