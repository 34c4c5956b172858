/*
 * For the generaToken action, builds a card from values passed in from JavaScript and asks the
 * Conekta SDK for a payment token. The JSON response goes back to the caller. execute reads the
 * arguments and schedules the SDK work on the UI thread, then answers at once with an empty result
 * that is kept open. The token listener later sends the final OK or ERROR through the static
 * callback.
 */
package com.lanrivio.plugin;

import android.app.Activity;
import android.util.Log;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Conekta;
import io.conekta.conektasdk.Token;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConektaPlugin extends CordovaPlugin {


    private Card card;
    private Token token;
    private Activity activity;
    /**
     * Because this field is static, a second generaToken call replaces it, and any listener still
     * waiting then reports to the newer context.
     */
    public static CallbackContext callback;



    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean handled = false;
        if("generaToken".equals(action)) {
            this.activity = this.cordova.getActivity();
            callback = callbackContext;

            //Acquire the argument
            final String nombre = args.getString(0); // nombre
            final String numTarjeta = args.getString(1); // Numero tarjeta
            final String numSeguridad = args.getString(2); // Numero Seguridad
            final String mes = args.getString(3); // Mes
            final String anio = args.getString(4); // Anio
            // Arguments are read by position, 0 to 5. If one is missing, a JSONException leaves
            // execute before any SDK work is scheduled.
            final String apiKey = args.getString(5);

            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {


                    // Initialize
                    Conekta.setPublicKey(apiKey);
                    Conekta.setApiVersion("1.0.0");
                    Log.v("PRUEBAS", activity.getTitle().toString());
                    Conekta.collectDevice(activity);

                    card = new Card(nombre,numTarjeta,numSeguridad,mes,anio);
                    token = new Token(activity);

                    // If the SDK response has an "object" field equal to "error", it becomes an
                    // ERROR result; anything else becomes OK. Both carry the full JSON text.
                    token.onCreateTokenListener(new Token.CreateToken() {
                        @Override
                        public void onCreateTokenReady(JSONObject data) {
                            try {
                                PluginResult r;
                                if(data.getString("object").equals("error") ){
                                    r = new PluginResult(PluginResult.Status.ERROR, data.toString());
                                }else{
                                    r = new PluginResult(PluginResult.Status.OK, data.toString());
                                }
                                callback.sendPluginResult(r);
                                r.setKeepCallback(false);
                            } catch (Exception err){
                                // Any exception while reading the response, such as a missing
                                // "object" key, sends this fixed error message instead.
                                final String msj = "{\"message_to_purchaser\":\"Error al crear el token\"}";
                                PluginResult r = new PluginResult(PluginResult.Status.ERROR, msj);
                                callback.sendPluginResult(r);
                                r.setKeepCallback(false);
                            }
                        }
                    });

                    // The result of create reaches JavaScript only through the listener registered
                    // above.
                    token.create(card);

                }
            });

            // Sent right away with keepCallback true, so the JavaScript callback stays open for
            // the later token result.
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callback.sendPluginResult(r);
            handled = true;
        }
        // Returns false for every action other than generaToken.
        return handled;
    }

}
