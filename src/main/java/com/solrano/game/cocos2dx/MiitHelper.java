/*
 * Asks MdidSdk for the device's OAID, VAID and AAID identifiers and hands them to the caller as
 * one JSON string. DirectCall returns the result code of InitSdk. The identifiers arrive through
 * OnSupport, which forwards them to the AppIdsUpdater.
 */
package com.solrano.game.cocos2dx;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class MiitHelper {
    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    public static int DirectCall(Context cxt , final AppIdsUpdater listener) {
        return new MdidSdk().InitSdk(cxt, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                System.out.println("--------------getMAS------0000 ");
                // No supplier means no identifiers, and the listener is never called.
                if (_supplier == null) {
                    return;
                }

                JSONObject j = new JSONObject();
                // If a put fails, the keys added before it remain, so the listener may get a
                // partial object. A null identifier is left out, because JSONObject.put drops null
                // values.
                try {
                    j.put("OAID", _supplier.getOAID());
                    j.put("VAID", _supplier.getVAID());
                    j.put("AAID", _supplier.getAAID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("--------------getMAS------333 ");
                if (listener != null) {
                    listener.OnIdsAvalid(j.toString());
                }
            }
        });
    }
}
