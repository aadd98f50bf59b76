// Stand-in for the platform library (com.bravetor.kf.util): the kernel's converter of Integer values
// that cross from one feature to another; the kernel registers it.
package com.bravetor.kf.util;

public class IntegerConverter {
}
