/*
 * Builds an indented text trace of BEGIN and END markers and messages, while sending the same
 * lines to the Android log. All state is static, so every Logger shares it, and each construction
 * resets it. Pair enableLogging at a function's entry with disableLogging at its exit to keep the
 * indent level balanced.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;

public class Logger implements Serializable {

    private static final long serialVersionUID = -5305609865137572983L;
    /**
     * Static, so a new Logger resets output, level, log and currentClass for all instances.
     */
    static String  tab = "  ",
            output,
            currentFunction,
            currentClass,
            space;

    final boolean doLog = true;
    static  boolean log;

    static int level;
    public Logger(Object currClass) {
        log = true;
        currentClass = currClass.toString();
        output = new String();
        level = 0;
        addLog(currentClass);
    }

    /**
     * space is rebuilt from level on each call, e.g. level 2 gives four spaces. The tabs added to
     * space by other methods therefore never reach the trace.
     */
    private void addLog(Object o){
            space = "";
            for (int i = 0; i < level; i++)
                space += tab;
            output += space + o.toString() + "\n";
    }

    public String getOutput(){
            return "";
    }

    public void enableLogging(Object func){
            log = true;
            level++;
            currentFunction = func.toString();
            for (int i = 0; i < level; i++)
                space += tab;
            String message = "::BEGIN:: " + currentFunction;
        Log.d(currentClass + "::" +currentFunction, message);
            addLog(currentClass + "::" + currentFunction + message);
    }

    /**
     * level drops even without a matching enable. Log.d runs only while log is true, and this call
     * sets it false, but the trace line is always added.
     */
    public void disableLogging(){
        String function = currentFunction;
        String message = "::END:: " + currentFunction;
        level--;
            if (log) {
                log = false;
                Log.d(currentFunction, message);
                currentFunction = null;
            }
        addLog(function + message);

    }

    public void pause(){
            log = false;
    }

    public void proceed(){
            log = true;
    }

    public void e(Object e){
        for (int i = 0; i < level; i++)
            space += tab;
        String message = "Error/Warning: "+ currentFunction + " " + e.toString();
            Log.e(currentFunction, message);
        addLog(message);
    }

    public void log(Object s){
        for (int i = 0; i < level; i++)
            space += tab;
        String message = s.toString();
            // pause and proceed gate only the Android log; the trace line is added either way.
            if (log)
                Log.i(currentFunction, message);
        addLog(currentFunction + message);
    }


    /**
     * Toast must be called on the UI thread; the same text then goes through log.
     */
    public void show(Context context, Object s){
        Toast.makeText(context, s.toString(), Toast.LENGTH_LONG).show();
        log(s);
    }
}
