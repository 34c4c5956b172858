/*
 * Watches for an unbroken run of broadcasts, each arriving less than one second after the one
 * before. Once a run lasts more than six seconds, it opens MainActivity and stores appEm = "1" in
 * the NativeStorage preferences. All state is static, so every receiver instance in the process
 * shares it. firstPress marks where the current run began and lastPress the latest broadcast in
 * it.
 */
package com.lanrivio.plugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lanrivio.slap.MainActivity;

import java.util.Calendar;

public class BroadcastPanico extends BroadcastReceiver {

    /**
     * Kept so that a newer toast, or the launch, can cancel the toast still on screen.
     */
    static Toast mToastToShow;
    static Calendar lastPress = null;
    static Calendar firstPress = null;
    static int volumePrev = 0;

    public void onReceive(Context context, Intent intent) {

        System.out.println("--- inicio broadcast");
        // Falls back to 0 when the intent has no stream volume extra.
        int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);

        // La primer ocasion siempre entra para dejar inicializado la primer interaccion como tal
        if (firstPress == null) {
            System.out.print("--- inicializo");
            firstPress = Calendar.getInstance();
        }
        Calendar currentPress = Calendar.getInstance();


        // On the very first broadcast of the process, a run starts at this moment.
        if (lastPress == null) {
            lastPress = currentPress;
            System.out.print("--- inicializo");
            firstPress = Calendar.getInstance();
        } else {

            // Validacion para cambio de estatus
            currentPress.add(Calendar.MILLISECOND, -1000);
            // currentPress has been moved one second into the past, so this holds only when the
            // previous broadcast came less than a second ago, and the run goes on.
            if (currentPress.before(lastPress)) {
                lastPress = Calendar.getInstance();

                Calendar tempTime = (Calendar) firstPress.clone();
                tempTime.add(Calendar.SECOND, 6);
                // Once the run is longer than six seconds, the app is launched and the run is
                // closed.
                if (tempTime.before(lastPress)) {
                    //Para evitar que se muestre el mensaje que decrementa el tiempo p
                    if(mToastToShow != null){
                        mToastToShow.cancel();
                    }
                    Intent launch_intent = new Intent(context, MainActivity.class);
                    launch_intent.setComponent(new ComponentName("com.lanrivio.slap", "com.lanrivio.slap.MainActivity"));
                    launch_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    );
                    launch_intent.putExtra("some_data", "value");
                    launch_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(launch_intent);

                    //probando como almacenar en local
                    SharedPreferences sharedPref = context.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor  = sharedPref.edit();

                    editor.putString("appEm", "1");
                    editor.commit();

                    // Clearing firstPress makes the next broadcast start a new run through the
                    // null check at the top.
                    firstPress = null;


                } else {

                    long elapsed = lastPress.getTimeInMillis() - firstPress.getTimeInMillis();
                    System.out.println("--- Falta tiempo   inicio " + elapsed/1000);


                    // Muestro el nueva mensaje
                    if (elapsed > 3000 && elapsed < 3500) {
                        // The toast appears only while the run is between 3 and 3.5 seconds long.
                        // For elapsed 3200, integer division gives 3, so the text says 6 - 3 = 3
                        // seconds.
                        String str = "En " + (6 - (elapsed/1000)) + " aproximadamente segundos se activara la alarma";
                        //Para que no se sobrepongan los mensajes
                        if(mToastToShow != null){
                            mToastToShow.cancel();
                        }
                        mToastToShow = Toast.makeText(context, str, Toast.LENGTH_SHORT);
                        mToastToShow.show();
                    }
                }
            } else {

                // A gap of one second or more ends the run, and a new one starts now.
                firstPress = Calendar.getInstance();
                lastPress = Calendar.getInstance();
            }
        }
        volumePrev = volume;

    }



}
