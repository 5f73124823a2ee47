/*
 * Converts the editor's ratio, orientation, full-screen flag, matrix values and done flag to and
 * from a Gson object keyed by single letters, so both methods must keep the same keys.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class EditParams extends BaseCodec {
  /**
   * Every value is read from EditState.getInstance() and the map is returned as a JSON string.
   */
  public static String buildParams(Gson ms, EditState editState) {
    Map<String, Object> pars = new HashMap<String, Object>();
    pars.put("f", EditState.getInstance().getRatio());
    pars.put("e", EditState.getInstance().getRatioIndex());
    pars.put("d", EditState.getInstance().isLandscape());
    pars.put("c", EditState.getInstance().isFullScreen());
    pars.put("b", EditState.getInstance().getMatrixValues());
    pars.put("a", EditState.getInstance().isDone());

    return ms.toJson(pars);
  }

  /**
   * Returns false only when prs is null; if any of f, e, d, c or a is missing, getAsJsonPrimitive
   * yields null and the call throws.
   */
  public static boolean applyParams(Context context, JsonElement prs, Gson ms, EditState editState) {
    if (prs == null)
      return false;

    JsonObject params = prs.getAsJsonObject();
    editState.setRatio(params.getAsJsonPrimitive("f").getAsFloat());
    editState.setRatioIndex(params.getAsJsonPrimitive("e").getAsInt());
    editState.setLandscape(params.getAsJsonPrimitive("d").getAsBoolean());
    editState.setFullScreen(params.getAsJsonPrimitive("c").getAsBoolean());

    JsonElement values = params.get("b");

    // When b is absent or JSON null, editState keeps its current matrix values.
    if (values != null && !values.isJsonNull()) {
      editState.setMatrixValues(ms.fromJson(params.get("b"), float[].class));
    }

    editState.setDone(params.getAsJsonPrimitive("a").getAsBoolean());

    return true;
  }
}
