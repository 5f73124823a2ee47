/*
 * Throws a NullPointerException that names the calling method and the parameter when a parameter
 * declared non-null is null, and strips the NullChecks frames from its stack trace.
 */
package unnamed;

import java.util.Arrays;

/**
 * Null checks for parameters declared as non-null.
 */
public class NullChecks {

  private NullChecks() {}

  public static void checkNotNullParameter(Object parameter, String parameterName) {
    if (parameter == null) {
      throwNullParameterException(parameterName);
    }
  }

  private static String buildNullParameterMessage(String parameterName) {
    // Index 4 skips getStackTrace, buildNullParameterMessage, throwNullParameterException and
    // checkNotNullParameter, which leaves the method that called the check.
    StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
    return
        "Parameter specified as non-null is null: method "
            + caller.getClassName()
            + "."
            + caller.getMethodName()
            + ", parameter "
            + parameterName;
  }

  private static <T extends Throwable> T cleanStackTrace(T exception) {
    return trimStackTrace(exception, NullChecks.class.getName());
  }

  static <T extends Throwable> T trimStackTrace(T exception, String classNamePrefix) {
    StackTraceElement[] stackTrace = exception.getStackTrace();
    int size = stackTrace.length;

    // Class names are compared for exact equality, and every frame up to the last match is
    // dropped; with no match the index stays -1 and the whole trace is kept.
    int lastIntrinsic = -1;
    for (int i = 0; i < size; ++i) {
      if (classNamePrefix.equals(stackTrace[i].getClassName())) {
        lastIntrinsic = i;
      }
    }

    exception.setStackTrace(Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size));
    return exception;
  }

  private static void throwNullParameterException(String parameterName) {
    throw cleanStackTrace(
        new NullPointerException(buildNullParameterMessage(parameterName)));
  }
}
