package com.bravetor.wadapps.kernel.impl;

import com.bravetor.wadapps.property.WadappsPropertyLoader;

import ej.util.property.CompositePropertyLoader;
import ej.util.property.PropertyLoader;
import ej.util.property.SystemPropertyLoader;
import ej.wadapps.property.SharedPropertiesFactory;

/** {@link PropertyLoader} aggregate for KF. (1)Wadapps (2)System (3)Shared */
public class KFPropertyLoader extends CompositePropertyLoader {

	/** Creates a {@link KFPropertyLoader}. */
	public KFPropertyLoader() {
		// The argument order gives the (1)(2)(3) order listed in the class comment. Reordering it
		// changes which loader is consulted first.
		super(new WadappsPropertyLoader(), new SystemPropertyLoader(), SharedPropertiesFactory.getSharedProperties());
	}

}
