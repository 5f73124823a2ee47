package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EditParams extends BaseCodec {
  /**
   * Values come from the EditState singleton, not the editState argument. The single-letter keys
   * must match the ones applyParams reads.
   */
  public static String buildParams(ItemSerializer ms, EditState editState) {
    Map<String, Object> pars = new HashMap<String, Object>();
    pars.put("f", EditState.getInstance().getAlpha());
    pars.put("e", EditState.getInstance().getBlendMode());
    pars.put("d", EditState.getInstance().isActive());
    pars.put("c", EditState.getInstance().isLinked());
    pars.put("b", EditState.getInstance().getMatrixValues());
    pars.put("a", EditState.getInstance().isDone());

    return ms.toJson(pars);
  }

  /**
   * Returns false only for a null reference. A missing or null "b" leaves the current matrix
   * values unchanged.
   */
  public static boolean applyParams(Context context, ItemReference prs, ItemSerializer ms, EditState editState) {
    if (prs == null)
      return false;

    ItemObject params = prs.getAsObject();
    editState.setAlpha(params.getPrimitive("f").asFloat());
    editState.setBlendMode(params.getPrimitive("e").asInt());
    editState.setActive(params.getPrimitive("d").asBoolean());
    editState.setLinked(params.getPrimitive("c").asBoolean());

    ItemReference values = params.getElement("b");

    if (values != null && !values.isNull()) {
      editState.setMatrixValues(ms.fromJson(params.getElement("b"), float[].class));
    }

    editState.setDone(params.getPrimitive("a").asBoolean());

    return true;
  }
}
