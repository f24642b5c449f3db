// Stand-in for the device-id SDK's supplier type.
package com.bun.supplier;

public interface IdSupplier {
	String getOAID();

	String getVAID();

	String getAAID();
}
