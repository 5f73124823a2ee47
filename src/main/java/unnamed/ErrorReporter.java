/*
 * Turns a Throwable and its cause chain into a compact stack-trace text, logs errors and crashes,
 * and can relaunch MainPage after a crash. report logs through ErrorLogger and, given a Handler,
 * posts the trace text as a Message with what set to 123. onCrash logs through DebugLog and, when
 * asked, starts MainPage and finishes the current activity. restartRequested carries that request
 * from onCrash to restartIfRequested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanlavo.collage.MainPage;

public class ErrorReporter {
    /**
     * Set only by onCrash and cleared once the restart has been started.
     */
    private static boolean restartRequested = false;

    /**
     * Appends one Caused by section per link of the chain, recursing until getCause returns null;
     * each cause's frames are compared with those of the throwable it came from.
     */
    private static void appendCause(StringBuffer stacktrace, Throwable cause, Throwable parent) {
        if (cause != null) {
            stacktrace.append("Caused by:");
            stacktrace.append(cause.getClass().getName());
            // Concatenation turns a null message into the text null, so it is still appended.
            String message = "" + cause.getMessage();
            if (message != null && !message.equals("")) {
                stacktrace.append(":");
                stacktrace.append(message);
            }
            stacktrace.append("\n");
            appendStackTrace(stacktrace, cause.getStackTrace(), parent.getStackTrace());
            appendCause(stacktrace, cause.getCause(), cause);
        }
    }

    /**
     * Counts frames that are equal at the same distance from the end of both stacks, writes the
     * cause's other frames top down, then a ... N more line. Example: 10 cause frames whose last 6
     * match the parent's give 4 at lines and ... 6 more. A null parentStack writes nothing.
     */
    private static void appendStackTrace(StringBuffer stacktrace, StackTraceElement[] causeStack, StackTraceElement[] parentStack) {
        if (parentStack != null) {
            int parentIndex = parentStack.length;
            int causeIndex = causeStack.length;
            int sameElementsCount = 0;
            while (true) {
                if (--causeIndex < 0 || --parentIndex < 0) {
                    break;
                } else if (causeStack[causeIndex].equals(parentStack[parentIndex])) {
                    sameElementsCount++;
                }
            }
            for (int i = 0; i < causeStack.length - sameElementsCount; i++) {
                stacktrace.append("at " +
                        causeStack[i].getClassName() + "." +
                        causeStack[i].getMethodName() + "(" +
                        causeStack[i].getFileName() +
                        (causeStack[i].getLineNumber() > 0 ? ":" + causeStack[i].getLineNumber() : "") + ")\n");
            }
            stacktrace.append("\t... ");
            stacktrace.append(Integer.toString(sameElementsCount));
            stacktrace.append(" more\n");
        }
    }

    private static String stackTraceToString(Throwable originalError) {
        StringBuffer stacktrace = new StringBuffer();
        // An empty parent stack makes the count 0, so every top-level frame is written, followed
        // by ... 0 more.
        appendStackTrace(stacktrace, originalError.getStackTrace(), new StackTraceElement[0]);
        Throwable cause = originalError.getCause();
        appendCause(stacktrace, cause, originalError);
        return "" + stacktrace.toString();
    }

    private static void restartIfRequested(Activity activity) {
        if (restartRequested) {
            Intent intent = new Intent(activity, MainPage.class);
            activity.startActivity(intent);
            activity.finish();
            restartRequested = false;
        }
    }

    public static void onCrash(String errorMessage, Activity activity, boolean shouldRestart) {
        if (shouldRestart) {
            // A restart is not requested for an activity that is already finishing.
            if (!activity.isFinishing()) {
                restartRequested = true;
            }
        }
        DebugLog.log("6a" + errorMessage);
        restartIfRequested(activity);
    }

    public static void report(Context context, Handler handler, Throwable originalError, String originalMessage) {
        ErrorLogger.log(context, originalMessage, originalError, true);
        if (handler != null) {
            Message err = Message.obtain();
            err.what = 123;
            err.obj = stackTraceToString(originalError);
            handler.sendMessage(err);
        }
    }
}
