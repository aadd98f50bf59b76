// Stand-in for the platform library (com.bravetor.kf.util.ecom): the kernel's converter of hardware
// descriptors that cross from one feature to another; the kernel registers it.
package com.bravetor.kf.util.ecom;

public class HardwareDescriptorConverter {
}
