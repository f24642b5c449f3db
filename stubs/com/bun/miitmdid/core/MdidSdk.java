// Stand-in for the device-id SDK: reads the ids that the device holds in its secure settings.
package com.bun.miitmdid.core;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdk {
	public int InitSdk(Context context, IIdentifierListener listener) {
		ContentResolver resolver = context.getContentResolver();
		// Ids come from secure settings here; the real SDK asks the device maker's id service.
		final String oaid = Settings.Secure.getString(resolver, "oaid");
		final String vaid = Settings.Secure.getString(resolver, "vaid");
		final String aaid = Settings.Secure.getString(resolver, "aaid");
		if (oaid == null) {
			listener.OnSupport(false, null);
			return 1;
		}
		listener.OnSupport(true, new IdSupplier() {
			public String getOAID() {
				return oaid;
			}

			public String getVAID() {
				return vaid;
			}

			public String getAAID() {
				return aaid;
			}
		});
		return 0;
	}
}
