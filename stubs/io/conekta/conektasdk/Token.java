/*
 * Stand-in for Conekta's Android SDK and its token service: it checks the card as the service would
 * and answers on the main thread, as the SDK's network reply would arrive. No network is reached and
 * nothing is charged.
 */
package io.conekta.conektasdk;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.UUID;

public class Token {

    public interface CreateToken {
        void onCreateTokenReady(JSONObject data);
    }

    private final Activity activity;
    private CreateToken listener;

    public Token(Activity activity) {
        this.activity = activity;
    }

    public void onCreateTokenListener(CreateToken listener) {
        this.listener = listener;
    }

    public void create(Card card) {
        final JSONObject data = answer(card);
        final CreateToken target = listener;
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                target.onCreateTokenReady(data);
            }
        });
    }

    private static JSONObject answer(Card card) {
        try {
            if (isBlank(Conekta.publicKey)) {
                return error("authentication_error", null, "The public key is missing.",
                        "Se requiere una llave publica valida.");
            }
            if (isBlank(card.name)) {
                return error("parameter_validation_error", "card[name]", "The cardholder name is required.",
                        "El nombre del tarjetahabiente es requerido.");
            }
            if (!card.number.matches("\\d{13,19}") || !passesLuhn(card.number)) {
                return error("parameter_validation_error", "card[number]", "The card number is invalid.",
                        "El numero de la tarjeta es invalido.");
            }
            if (!card.cvc.matches("\\d{3,4}")) {
                return error("parameter_validation_error", "card[cvc]", "The security code is invalid.",
                        "El codigo de seguridad es invalido.");
            }
            int month = card.expMonth.matches("\\d{1,2}") ? Integer.parseInt(card.expMonth) : 0;
            if (month < 1 || month > 12) {
                return error("parameter_validation_error", "card[exp_month]", "The expiration month is invalid.",
                        "El mes de expiracion es invalido.");
            }
            if (!card.expYear.matches("\\d{2}|\\d{4}")) {
                return error("parameter_validation_error", "card[exp_year]", "The expiration year is invalid.",
                        "El anio de expiracion es invalido.");
            }
            int year = Integer.parseInt(card.expYear);
            if (year < 100) {
                year += 2000;
            }
            Calendar now = Calendar.getInstance();
            if (year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                return error("parameter_validation_error", "card[exp_year]", "The card has expired.",
                        "La tarjeta ha expirado.");
            }
            JSONObject token = new JSONObject();
            token.put("object", "token");
            token.put("id", "tok_" + UUID.randomUUID().toString().replace("-", ""));
            token.put("livemode", false);
            token.put("used", false);
            return token;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String type, String param, String message, String toPurchaser)
            throws JSONException {
        JSONObject error = new JSONObject();
        error.put("object", "error");
        error.put("type", type);
        if (param != null) {
            error.put("param", param);
        }
        error.put("message", message);
        error.put("message_to_purchaser", toPurchaser);
        return error;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
