/*
 * Builds the horizontal tool strip of the collage editor screen and turns each tap into opening,
 * toggling or closing a panel fragment through the hosting CollageActivity. onAttach stores the
 * activity, and onCreateView inflates the layout, reads the layer list from EditState and, by
 * ResourceConfig.tempIndex, passes one of three id arrays to buildMenu, which inflates, sizes,
 * labels, dims and adds one button per id. onClick then walks the button ids in a fixed order: the
 * tapped one opens or toggles its panel, and the others have their panels removed and their check
 * mark cleared. setItemChecked keeps selectedItem on the last checked button. The strip's scroll
 * offset is saved by ScrollEndDetector after a touch ends and restored on the first layout pass.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import collage.maker.photoeditor.R;

import com.lanlavo.base.BaseFragment;
import com.lanlavo.base.common.ContextProvider;
import com.lanlavo.base.common.ToastUtil;
import com.lanlavo.collage.activities.CollageActivity;

import java.lang.ref.WeakReference;

public class ToolbarFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener
{
  /**
   * Prefix for every DebugLog call here; onCreateView overwrites it by tempIndex, and "CP" stays
   * for screens it doesn't name.
   */
  private String screenTag = "CP";
  /**
   * Cleared in onCreateView once the layer count reaches the screen's limit; it decides whether
   * the R.id.c9 button opens the gallery or shows the limit toast, and whether it is dimmed.
   */
  private boolean allowAdd = true;
  private ImageView badgeView;
  private View lastClickedView;
  /**
   * Set in onAttach; nearly every method dereferences it, so this fragment only works while
   * attached to a CollageActivity.
   */
  private CollageActivity activity;
  /**
   * Layer count taken in onCreateView before buildMenu runs; buildMenu dims buttons when it is 0
   * and tempIndex is 1.
   */
  private int itemTotal;
  private HintView animatedView;
  /**
   * Starts at 1 so onAnimationEnd chains exactly one extra pulse.
   */
  private int animStep = 1;
  private HorizontalScrollView scrollView;	
  /**
   * From activity.canShowPromo(); picks EditorFragment over openFilterEditor in handleBranchClick
   * and is passed to buildMenu as hasPro.
   */
  private boolean promoEnabled;
  private boolean hasSingleItem;
  /**
   * From EditState.getEffectIndex(); the layer limit on the tempIndex 1 screen and the number
   * shown in the limit toast.
   */
  private int totalCount;
  /**
   * Buttons are added here; findViewById on it returns null for a button buildMenu didn't add, and
   * setItemChecked does nothing for null.
   */
  private LinearLayout toolbarLayout;
  /**
   * Filled from CloudParams while the R.id.db button is built, then used as the layout picker's
   * title.
   */
  private String tempLayout;
  /**
   * The Checkable last checked, which for a wrapper view is its first child, not the wrapper.
   */
  private Checkable selectedItem;
  
  /**
   * Finds the Checkable to toggle: the view itself, or else the first child of a ViewGroup; any
   * other view, including null, is ignored.
   */
  private void setItemChecked(View v, boolean sel)
{
	  Checkable c = null;
	  if (v instanceof Checkable) {
		  c = (Checkable) v;
	  } else if (v instanceof ViewGroup) {
		  ViewGroup vg = (ViewGroup) v;
		  if (vg.getChildCount() > 0) {
			  View child = vg.getChildAt(0);
			  if (child instanceof Checkable) {
				  c = (Checkable) child;
				  // Points v at the child, because selectedItem holds the child and the equality
				  // check below compares against v.
				  v = child;
			  }
		  }
	  }
	  if (c != null) {
		  c.setChecked(sel);
		  if (sel) {
			  selectedItem = c;
		  } else if (selectedItem == v) {
			  selectedItem = null;
		  }
	  }
}

private void clearItemChecked(View v)
{
	  setItemChecked(v, false);
}
  
  /**
   * The order of each array is the left-to-right order of the buttons; onCreateView uses this one
   * for tempIndex 5, freeMenuIds for 1 and mainMenuIds for 0.
   */
  private final int[] shapeMenuIds = {R.id.da, R.id.cm, R.id.cp, R.id.cr, R.id.dm, R.id.dp, R.id.ca, R.id.dd, R.id.co};
  private final int[] freeMenuIds = {R.id.c_, R.id.cp, R.id.cr, R.id.dh, R.id.cd, R.id.dp, R.id.dm, R.id.co, R.id.c9};
  /**
   * buildMenu compares against this array by reference to add a divider before R.id.cp, so a copy
   * of it would get no divider.
   */
  private final int[] mainMenuIds = {R.id.db, R.id.cc, R.id.dh, R.id.c_, R.id.cp, R.id.cr, R.id.dm, R.id.dp, R.id.co, R.id.c9};
  
  /**
   * Toggles the layout picker in the R.id.gf container: a first tap opens it and checks R.id.db, a
   * second removes it and clears the check.
   */
  public void openTempLayoutPanel()
  {
    DebugLog.log(screenTag + "425");
    View tv = toolbarLayout.findViewById(R.id.db);
    // Same condition that dims R.id.db in buildMenu; the button stays clickable, so the gate is
    // repeated here.
    if (ResourceConfig.tempIndex == 4 && !EditState.getInstance().isFlipped()) return;
    if (!activity.hasFragment("Doozyxk"))
    {
      // Drops whatever the activity records as its secondary fragment before the picker replaces
      // the container.
      activity.removeFragment(activity.secondaryFragmentTag);
      LayoutPickerFragment fragment = new LayoutPickerFragment();
      // A visible badge is hidden once and "q6feWYEy" stored false, the same key buildMenu sets
      // true when the remote TempLayout value changes; the picker then opens locked.
      if (badgeView != null && badgeView.getVisibility() == View.VISIBLE)
      {
        badgeView.setVisibility(View.GONE);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("q6feWYEy", false).apply();
        fragment.setLocked(true);
      }
      fragment.setTitle(this.tempLayout);
      activity.replaceFragment(R.id.gf, fragment, "Doozyxk");
      markChecked(tv);
    }
    else
    {
      activity.removeFragment("Doozyxk");
      clearItemChecked(tv);
    }
  }

  /**
   * Toggles CollageFragment in R.id.gf, gated by isHidden() on tempIndex 4, the same test that
   * dims R.id.c_.
   */
  private void openStylePanel()
  {
  	DebugLog.log(screenTag + "427");
    if (4 == ResourceConfig.tempIndex && !EditState.getInstance().isHidden()) return;
    View fv = toolbarLayout.findViewById(R.id.c_);
    if (!activity.hasFragment(CollageFragment.TAG))
    {
      CollageFragment fragment = new CollageFragment();
      activity.replaceFragment(R.id.gf, fragment, CollageFragment.TAG);
      markChecked(fv);
    }
    else
    {
      activity.removeFragment(CollageFragment.TAG);
      clearItemChecked(fv);
    }
  }
  
  /**
   * Toggles BorderFragment in R.id.gf; with tempIndex 4 and not flipped it does nothing, matching
   * the dimmed R.id.cc button.
   */
  private void openBorderPanel()
  {
    DebugLog.log(screenTag + "40f");
    if (ResourceConfig.tempIndex == 4 && !EditState.getInstance().isFlipped()) {         
    }
    else {
	    View av = toolbarLayout.findViewById(R.id.cc);
	    if (!activity.hasFragment("Doozyxc"))
	    {
	      DebugLog.log(screenTag + "41b");
	      BorderFragment fragment = new BorderFragment();
	      activity.replaceFragment(R.id.gf, fragment, "Doozyxc");
	      if (av != null) {
	    	  markChecked(av);
	      }
	    } else {
	      activity.removeFragment("Doozyxc");
	      clearItemChecked(av);
	    }
    }
  }
  
  /**
   * Toggles RatioFragment in R.id.gf; it returns early for tempIndex 4 when not locked, and for
   * tempIndex 9 or 10, logging the same tag on every path.
   */
  private void openTextPanel()
  {
    if ((ResourceConfig.tempIndex == 4) && !EditState.getInstance().isLocked())
    {
      DebugLog.log(screenTag + "401");
      return;
    }
    if ((ResourceConfig.tempIndex == 9) || (ResourceConfig.tempIndex == 10))
    {
      DebugLog.log(screenTag + "401");
      return;
    }
    DebugLog.log(screenTag + "401");
    View fv = toolbarLayout.findViewById(R.id.dh);
    if (!activity.hasFragment("Doozyxm"))
    {
      activity.removeFragment(activity.secondaryFragmentTag);
      RatioFragment fragment = new RatioFragment();
      activity.replaceFragment(R.id.gf, fragment, "Doozyxm");
      markChecked(fv);
    }
    else
    {
      activity.removeFragment("Doozyxm");
      clearItemChecked(fv);
    }
  }
  
  /**
   * Not a toggle: each tap replaces R.id.gc with a new ToolTabsFragment, and onClick removes it
   * when any other button is tapped.
   */
  private void openAlignPanel() {        
      ToolTabsFragment tabsFragment = new ToolTabsFragment();
      activity.replaceFragment(R.id.gc, tabsFragment,ToolTabsFragment.TAG);
  }
  
  /**
   * Logs and opens the blur editor at index 0; no scroll position is touched.
   */
  private void resetScroll() {
	    DebugLog.log(screenTag + "41e");
        activity.openBlurEditor(0);             
  }
  
  /**
   * Handles two fragments with separate presence checks: BrushFragment in R.id.gc and
   * OptionsFragment in R.id.gg, both working on the activity's doodle view.
   */
  private void openEditPanel()
  {
    DebugLog.log(screenTag + "409");
    View ev = toolbarLayout.findViewById(R.id.co);
    if (!activity.hasFragment("Doozyxe"))
    {
      activity.removeFragment(activity.secondaryFragmentTag);
      BrushFragment fragment = new BrushFragment();
      fragment.setDoodleView(this.activity.getDoodleView());
      activity.replaceFragment(R.id.gc, fragment, "Doozyxe");
      // Turns on editing of the doodle view as the brush panel opens.
      activity.getDoodleView().setCanEdit(true);
      if (ev != null) {
    	  markChecked(ev);
      }
    } else {
      activity.removeFragment("Doozyxe");
      clearItemChecked(ev);
    }
    if (!activity.hasFragment("Doozyxf"))
    {
      OptionsFragment fragment = new OptionsFragment();
      fragment.setEditor(this.activity.getDoodleView());
      activity.replaceFragment(R.id.gg, fragment, "Doozyxf");
    }
    else
    {
      activity.removeFragment("Doozyxf");
    }
  }

  /**
   * Same filter editor call as handleBranchClick without the promo, but always with a false mode
   * flag.
   */
  private void applyDefault()
  {
    DebugLog.log(screenTag + "403");
    activity.openFilterEditor(0, 1, 0, false);
  }

  /**
   * Opens the gallery while allowAdd holds; otherwise shows the limit toast. Example: tempIndex 1,
   * totalCount 9 and 9 layers leave allowAdd false, so the toast is formatted with 9; tempIndex 9
   * formats it with 1, and other screens show nothing.
   */
  private void showCountToast()
  {
    DebugLog.log(screenTag + "416");
    if (allowAdd)
    {
      activity.openGallery();
      return;
    }
    // Same tempIndex 4 gate as the layout picker; no toast in that state.
    if ((ResourceConfig.tempIndex == 4) && !EditState.getInstance().isFlipped())
    {
    	return;
    }
    switch (ResourceConfig.tempIndex)
    {
      case 0:
      case 1:
      case 4:
      	ToastUtil.showToast(new WeakReference<>(activity), String.format(getString(R.string.ei), totalCount));
        break;
      case 9:
        ToastUtil.showToast(new WeakReference<>(activity), String.format(getString(R.string.ei), 1));
        break;
      default:
    }
  }

   @Override
public void onAnimationRepeat(Animation animation) {
	        
}


  
  
 
@Override
  public void onAnimationStart(Animation animation) {
	  
	}
    
  
 
/**
 * After the first end, animStep becomes 2 and a 500 ms scale from 0.8 to 1 around the view's
 * centre starts; it reports back here too, but animStep is no longer 1, so the chain stops.
 */
@Override
public void onAnimationEnd(Animation animation) {
        if (animStep == 1) {        	
            animStep = animStep +1;                 
            final ScaleAnimation pulseAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1, animatedView.getWidth()/2, animatedView.getHeight()/2);
			pulseAnimation.setDuration(500);
			animatedView.startAnimation(pulseAnimation);	
			pulseAnimation.setAnimationListener(this);
        }                      
}

/**
 * Logs and forwards action code 18 to the activity's dialog handler.
 */
private void openSaveDialog()
  {
    DebugLog.log(this.screenTag + "417");
    this.activity.handleDialogAction(18);
  }
  
  /**
   * On tempIndex 8 it edits the first existing item if that is a TextSticker; on other screens it
   * builds a new sticker, places it on the photo view, selects it and opens its editor.
   */
  private void addTextSticker() {
	if (ResourceConfig.tempIndex == 8)
	{
	  TransformableItem stk = activity.getPhotoView().getItems().get(0);
	  if (stk instanceof TextSticker)
	  {
		activity.showStickerEdit((TextSticker)stk);			
		((TextSticker) stk).freeze();
	  }
	}
	else {
	DebugLog.log(screenTag + "/banner/Text");
	// No activity or photo view means no sticker is added.
	if ((activity == null) || (activity.getPhotoView() == null)) {
	  return;
	}
	TextSticker sticker = new TextSticker(activity);
	// The sticker is sized to the photo view's layout params, not its measured size.
	sticker.canvasWidth = activity.getPhotoView().getLayoutParams().width;
	sticker.canvasHeight = activity.getPhotoView().getLayoutParams().height;
	// Font scale, text layouts and tile rendering run before the box size is read for placement
	// below.
	sticker.updateFontScale(sticker.canvasWidth, sticker.canvasHeight);
	sticker.buildTextLayouts();
	sticker.renderTilesNow();
	// Centres horizontally and moves down by half the centring offset. Example: canvas 1080x1080,
	// box 400x200: mg = 540 - 100 = 440 and tx = 540 - 200 = 340, so the translation is (340,
	// 220).
	int mg = sticker.canvasHeight / 2 - sticker.boxHeight / 2;
	int tx = sticker.canvasWidth / 2 - sticker.boxWidth / 2;
	sticker.translate(tx, mg / 2);
	// Pins the sticker's width to the box width it was created with.
	sticker.fixedWidth = sticker.boxWidth;
	activity.getPhotoView().addItem(sticker);
	activity.getPhotoView().selectItem(sticker);
	activity.showStickerEdit(sticker);
	sticker.freeze();
	}
  }
  
  /**
   * Packs the filter state, the last crop rectangle, the tempIndex 8 flag, the image path and
   * modeFlag into arguments for a new EditorFragment.
   */
  private void openEditorFragment(final CollageItem item, final boolean modeFlag)
  {
    Bundle args = new Bundle();

    args.putParcelable("4axrWBI6cp", FilterState.getInstance().getFilterSet());
    args.putParcelable("gtiM92kppp",  FilterState.getInstance().getFilterInfo());
    CropParams prevcp = FilterState.getInstance().getHistory();
    // With no crop history the four crop keys are left out of the bundle.
    if (prevcp != null)
    {
      args.putInt("1BisDpsxHi", prevcp.left);
      args.putInt("ezavIJeqwc", prevcp.top);
      args.putInt("lrL93ZpDiI", prevcp.right);
      args.putInt("BD3o27EZ8z", prevcp.bottom);
    }

    // True only for tempIndex 8, the same screen that puts the editor in R.id.gf instead of
    // R.id.gc below.
    if (ResourceConfig.tempIndex == 8) {
    	args.putBoolean("pxkTGGLCh1", true);
	} else {
		args.putBoolean("pxkTGGLCh1", false);
	}
    
    // A null item leaves out the path key; handleBranchClick passes null when the tempIndex 5 or
    // single-photo tempIndex 0 screen has no layers.
    if (item != null)
    {
	    String name;
	    
	    // The edited path wins; the item's original path is used only when there isn't one.
	    if ((name = item.getEditedPath()) == null) {
	    	name = item.path;
	    }
	    
        args.putString("hWHoz9Kbfn", name);
    }
    
    args.putBoolean("MgziF1FTNy", modeFlag);

    Fragment fragment = new EditorFragment();
    fragment.setArguments(args);
    if (ResourceConfig.tempIndex == 8)
        activity.replaceFragment(R.id.gf, fragment, EditorFragment.TAG);
    else {
    	activity.replaceFragment(R.id.gc, fragment, EditorFragment.TAG);
	}
    
  }
  
  /**
   * Shared by R.id.cp (mg false) and R.id.cr (mg true), which both open the editor under
   * EditorFragment.TAG, so they toggle the same fragment.
   */
  private void handleBranchClick(final View tv, final boolean mg)
  {
    // On tempIndex 8 a second tap closes the open editor instead of opening another.
    if ((ResourceConfig.tempIndex == 8) && activity.hasFragment(EditorFragment.TAG))
    {
      activity.removeFragment(EditorFragment.TAG);
      clearItemChecked(tv);
      return;
    }
    if (promoEnabled)
      DebugLog.log(screenTag + "411");
    else
      DebugLog.log(screenTag + "403");
    // Example: tempIndex 0 with 3 layers takes this branch, while tempIndex 0 with 1 layer, or any
    // tempIndex 5, goes to the else branch and opens the editor straight away.
    if (ResourceConfig.tempIndex != 5 && (ResourceConfig.tempIndex != 0 || !hasSingleItem))
    {
      // Matches the dimmed state set in buildMenu; the tap only clears the check.
      if (4 == ResourceConfig.tempIndex && EditState.getInstance().supportsIndex(0))
      {
        clearItemChecked(tv);
      }
      else
      {
        CollageItem[] items = EditState.getInstance().getLayers();
        // No layers: uncheck and show a toast instead of opening anything.
        if ((items == null) || (items.length <= 0))
        {
          clearItemChecked(tv);
          ToastUtil.showToast(new WeakReference<>(activity), getString(R.string.e8));
          return;
        }
        markChecked(tv);
        // Reached with one layer only on screens other than 0 and 5; tempIndex 8 falls through to
        // the purchase check.
        if (hasSingleItem && ResourceConfig.tempIndex != 8)
        {
          if (promoEnabled)
          {
            openEditorFragment(items[0], mg);
          }
          else
          {
            activity.openFilterEditor(0, 1, 0, mg);
          }
        }
        else if (!FeatureGate.getInstance().isPurchased())
        {
          if (activity != null)
          {
            openEditorFragment(items[0], mg);
          }
        }
        else if (activity != null)
        {
          BackgroundFragment fragment = new BackgroundFragment();
          fragment.setBgSelected(true);
          activity.replaceFragment(R.id.gc, fragment, "Doozyxi");
        }
      }
    }
    else
    {
      markChecked(tv);
      if (promoEnabled)
      {
        CollageItem[] items = EditState.getInstance().getLayers();
        openEditorFragment(((items != null) && (items.length > 0)) ? items[0] : null, mg);
      }
      else
      {
        activity.openFilterEditor(0, 1, 0, mg);
      }
    }
  }
  
  /**
   * Inflates one button per id, sets its size, icon, label, alpha and view id, then adds it to
   * toolbarLayout unless the add rules at the end skip it.
   */
  private void buildMenu(final LayoutInflater inflater, final int[] menuItems, final boolean hasPro)
  {
    int _width = activity.getResources().getDisplayMetrics().widthPixels;
    
    int _height = activity.getResources().getDimensionPixelSize(R.dimen.dp);
    
    final int buttonWidth;
    // Up to 6 buttons share the screen width; more are sized to show 5.5 at once so the half
    // button hints at scrolling. Example: 1080 px with 10 ids gives (int)(1080 / 5.5) = 196 px
    // each.
    if (menuItems.length<=6) 
     buttonWidth = _width/menuItems.length;
    else 
     buttonWidth = (int) (_width/5.5f);

    View button;
    ViewGroup.LayoutParams params;
    TextView textView;
    // Declared once for the whole loop and only read for R.id.cp, which comes before R.id.cr in
    // every array.
    boolean expanded = false;
    for (int id : menuItems)
    {
        // A 1 px white divider, inset 15 dp top and bottom, goes before R.id.cp only on the main
        // menu.
        if ((menuItems == mainMenuIds) && (id == R.id.cp)) {
        	final View divider = new View(toolbarLayout.getContext());
        	divider.setBackgroundColor(Color.WHITE);
			final	LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
			dp.topMargin = dp.bottomMargin = DensityUtils.dpToPx(toolbarLayout.getContext(), 15);
			toolbarLayout.addView(divider,dp);	  
        }
      // Inflated against toolbarLayout for its layout params but not attached; it's added only
      // after the add rules pass, and the params are replaced by buttonWidth by _height.
      button = inflater.inflate(R.layout.aa, toolbarLayout, false);
      
      params = new ViewGroup.LayoutParams(buttonWidth, _height);           
      button.setLayoutParams(params);      

      // Clicks go to the inner TextView, whose id is then set to the menu id, so onClick's
      // tv.getId() and every findViewById(menu id) resolve to it.
      textView = (TextView) button.findViewById(R.id.dr);        
      textView.setOnClickListener(this);
      
      // With the promo the button gets i5 and R.string.gq; without it, it gets gb and R.string.bo
      // only when the layer count isn't 1; with one layer and no promo, expanded stays false and
      // the button isn't added.
      if (id == R.id.cp) {
	  	  if (hasPro) {
	  		expanded = true; 
	        Drawable icon = getResources().getDrawable(R.drawable.i5);
	        // By operator precedence this reads (tempIndex 1 and no layers) or (tempIndex 4 and
	        // supportsIndex(0)); the second half matches the gate in handleBranchClick.
	        if ((ResourceConfig.tempIndex == 1)
	          && (itemTotal == 0) || (4 == ResourceConfig.tempIndex) && EditState.getInstance().supportsIndex(0)) {
	          textView.setAlpha(0.5f);
	          if (icon != null) {
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (icon != null) {
	        	  icon.setAlpha(255);
	              textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);       	 
	          }
	        }
	        textView.setText(R.string.gq);
	  	  } else if (EditState.getInstance().getLayers().length != 1) {
		  	  expanded = true;
	        Drawable template = getResources().getDrawable(R.drawable.gb);
	        if (ResourceConfig.tempIndex == 1
	          && itemTotal == 0) {
	          textView.setAlpha(0.5f);
	          if (template != null) {
	              textView.setCompoundDrawablesWithIntrinsicBounds(null, template, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (template != null) {
	        	  template.setAlpha(255);
	              textView.setCompoundDrawablesWithIntrinsicBounds(null, template, null, null);
	          }
	        }
	        textView.setText(R.string.bo);
	  	  }
	  	  
	        textView.setId(R.id.cp);	        
	  	  
      } else if (id == R.id.cr) {
    	  
    	  // Same dimming rules as R.id.cp with the co icon; the no-promo, single-layer case gets
    	  // its own branch below.
    	  if (hasPro) {
    		  expanded = true; 
	        Drawable icon = getResources().getDrawable(R.drawable.co);
	        if (ResourceConfig.tempIndex == 1
	          && itemTotal == 0 || 4 == ResourceConfig.tempIndex && EditState.getInstance().supportsIndex(0)) {
	          textView.setAlpha(0.5f);
	          if (icon != null) {
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (icon != null) {
	        	  icon.setAlpha(255);
	              textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);       	 
	          }	          
	        }
	        textView.setText(R.string.a4);
    	  } else if (EditState.getInstance().getLayers().length != 1) {
		  	  expanded = true;
	        Drawable img = getResources().getDrawable(R.drawable.gb);
	        if (ResourceConfig.tempIndex == 1
	          && itemTotal == 0) {
	          textView.setAlpha(0.5f);
	          if (img != null) {
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (img != null) {
	        	  img.setAlpha(255);
	              textView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);	        	  	        	 
	          }
	        }
	        textView.setText(R.string.a4);
    	  } else {
	        // One photo without the promo: the same button, opening the photo editor.
	        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.co, 0, 0);
	        textView.setText(R.string.a4);
    	  }
    	  
    	  // R.id.cr is always added (see the add rules below).
    	  textView.setId(R.id.cr);

      } else if (id == R.id.c_) {
	        
	        // Dimmed under the same isHidden() test that makes openStylePanel return.
	        Drawable icon = getResources().getDrawable(R.drawable.hx);
	        if (4 == ResourceConfig.tempIndex && !EditState.getInstance().isHidden()) {
	          textView.setAlpha(0.5f);
	          if (icon != null) {
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (icon != null) {
	        	  icon.setAlpha(255);
	              textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

	          }
	        }
	        textView.setText(R.string.af);	        
	        textView.setId(R.id.c_);
        
      } else if (id == R.id.dh) {
	        Drawable icon = getResources().getDrawable(R.drawable.i9);
	        // False for tempIndex 4 when not locked, or for tempIndex 9; openTextPanel refuses
	        // those cases, and tempIndex 10 as well.
	        boolean textFlag = ((ResourceConfig.tempIndex == 4) && !EditState.getInstance().isLocked()) || (ResourceConfig.tempIndex == 9) ? false : true;

	        if (!textFlag) {
	          textView.setAlpha(0.5f);
	          if (icon != null) {
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (icon != null) {
	        	  icon.setAlpha(255);
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        }
	        textView.setText(R.string.fm);
	        textView.setId(R.id.dh);
      } else if (id == R.id.db) {

	        // Dimmed under the same isFlipped() test that makes openTempLayoutPanel and
	        // openBorderPanel return.
	        Drawable icon = getResources().getDrawable(R.drawable.i7);
	        if (4 == ResourceConfig.tempIndex && !EditState.getInstance().isFlipped()) {
	        	textView.setAlpha(0.5f);
	          if (icon != null) {
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (icon != null) {
	        	  icon.setAlpha(255);
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        }
	        // When the remote TempLayout value differs from the one stored under "FlnyYACn", the
	        // new value is stored and "q6feWYEy" set true, so each new value sets the flag again.
	        this.tempLayout = CloudParams.getInstance(ContextProvider.get()).getString("other", "TempLayout");
	        if ((this.tempLayout != null) && (!this.tempLayout.equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("FlnyYACn", "")))) {
	          SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
	          editor.putString("FlnyYACn", this.tempLayout);
	          editor.putBoolean("q6feWYEy", true);
	          editor.apply();
	        }
	        if (ResourceConfig.tempIndex != 4) {
	          PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("q6feWYEy", true);
	        }

	        textView.setText(R.string.cv);	        
	        textView.setId(R.id.db);
      
      } else if (id == R.id.cc) {	        
	        // Dimmed under the same test that makes openBorderPanel do nothing.
	        Drawable icon = getResources().getDrawable(R.drawable.hz);
	        if ((4 == ResourceConfig.tempIndex) && !EditState.getInstance().isFlipped()) {
	          textView.setAlpha(0.5f);
	          if (icon != null) {
        	  textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        } else {
	          textView.setAlpha(1f);
	          if (icon != null) {	        	                    
        	icon.setAlpha(255);
        		textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          }
	        }
	        textView.setText(R.string.aq);	        
	        textView.setId(R.id.cc); 
      } else if (id == R.id.cd) {
	        // Icon and label follow isEnabled(): enabled shows ez and R.string.eb, disabled shows
	        // f0 and R.string.aq; the button is dimmed only when the layer list is non-null and
	        // empty.
	        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.f0, 0, 0);	       
	        textView.setId(R.id.cd);                
	        CollageItem[] items = EditState.getInstance().getLayers();
	        if ((items != null) && (items.length == 0)) {
	          Drawable icon;
	          if (!EditState.getInstance().isEnabled()) {
	              icon = getResources().getDrawable(R.drawable.f0);
	        	  textView.setText(R.string.aq);
	          } else {
	          icon = getResources().getDrawable(R.drawable.ez);
	          textView.setText(R.string.eb);
	          }
	          textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	          textView.setAlpha(0.5f);
	        }  else {
	          Drawable icon;
	          if (!EditState.getInstance().isEnabled()) {
	        	  textView.setText(R.string.aq);

	          icon = getResources().getDrawable(R.drawable.f0);
	          }	else {
	          icon = getResources().getDrawable(R.drawable.ez);
	          textView.setText(R.string.eb);
	          }
	          icon.setAlpha(255);
	          textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	        }
      } else if (id == R.id.co) {
	        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gj, 0, 0);
	        textView.setText(R.string.bu);	        
	        textView.setId(R.id.co);
      } else if (id == R.id.dp) {
	        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.r4, 0, 0);
	        textView.setText(R.string.gu);	        
	        textView.setId(R.id.dp);
      } else if (id == R.id.btn_autofix) {
	        switch (EditState.getInstance().getMode())
	        {
	          case 2:
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pn, 0, 0);
	        	  textView.setText(R.string.cb);
	        	  break;
	          case 4:
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pn, 0, 0);
	        	  textView.setText(R.string.cb);
	        	  break;
	          case 1:
	        	  textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ha, 0, 0);
	        	  textView.setText(R.string.cc);
	        	  break;                
	        }
	        PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("LNCSFjkc", true);
	        textView.setId(R.id.btn_autofix);
      } else if (id == R.id.da) {
	        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ha, 0, 0);
	        textView.setText(R.string.ca);	        
	        textView.setId(R.id.da);
      } else if (id == R.id.dm) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qq, 0, 0);
        textView.setText(R.string.gp);
        textView.setId(R.id.dm);
      } else if (id == R.id.c9) {
	        // Dimmed once allowAdd is false; a tap then shows the limit toast instead of opening
	        // the gallery.
	        Drawable icon = activity.getResources().getDrawable(R.drawable.i8);
	        if (allowAdd)
	        {
	          icon.setAlpha(255);
	          textView.setAlpha(1f);
	        }
	        else
	          textView.setAlpha(0.5f);
	        textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	        textView.setText(R.string.an);
	          textView.setId(R.id.c9);
	        
      } else if (id == R.id.cm) {
    	  textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gb, 0, 0);
    	  textView.setText(R.string.bo);	        
          textView.setId(R.id.cm);
      } else if (id == R.id.dj) {
	      if (FeatureGate.getInstance().isAvailable() && !FeatureGate.getInstance().isPurchased()) {
		      if (FeatureGate.getInstance().isEligible(getActivity())) {
		    	  textView.setText(R.string.fu);		        
		          textView.setId(R.id.dj);
		      }
	      } 
      } else if (id == R.id.dd) {
	        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.op, 0, 0);
	        textView.setText(R.string.d4);	        
	        textView.setId(R.id.dd);
      } else if (id == R.id.ca) {
	        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hy, 0, 0);
	        textView.setText(R.string.ap);	        
	        textView.setId(R.id.ca);
      }
      
      // Add rules: R.id.dj needs eligibility, R.id.cp needs expanded, and every other id is added.
      if ((id == R.id.dj) && FeatureGate.getInstance().isEligible(getActivity())) {
    	  toolbarLayout.addView(button);
      } else if ((id == R.id.cp) && expanded) {
    	  toolbarLayout.addView(button);
      } else 
    	  if ((id != R.id.dj) && (id != R.id.cp)) {
    		  toolbarLayout.addView(button);
    	  }
       

    }
  }

  private void markChecked(View tv) {
		setItemChecked(tv, true);
  }

  /**
   * Closes at most one panel group per call, checked in this order: CollageFragment with
   * "Doozyx8", then "Doozyxm", "Doozyxk", "Doozyxc" and EditorFragment, clearing the matching
   * button; returns false when none of them is open.
   */
  public boolean closeActivePanel() {
	    FragmentManager manager = activity.getSupportFragmentManager();   
	    if ((manager.findFragmentByTag("Doozyx8") == null) && (manager.findFragmentByTag(CollageFragment.TAG) == null)) {
	      if (manager.findFragmentByTag("Doozyxm") != null) {
	    	  activity.removeFragment("Doozyxm");
	    	  clearItemChecked((TextView)toolbarLayout.findViewById(R.id.dh));
	          return true;
	      } else if (manager.findFragmentByTag("Doozyxk") != null)
	      {
	    	activity.removeFragment("Doozyxk");
	      	clearItemChecked((TextView)toolbarLayout.findViewById(R.id.db));
	        return true;
	      } else if (manager.findFragmentByTag("Doozyxc") != null)
	    	{
	    	activity.removeFragment("Doozyxc");
	       	clearItemChecked((TextView)toolbarLayout.findViewById(R.id.cc));
	       	return true;
	    	} else if (manager.findFragmentByTag(EditorFragment.TAG) != null)
	        {
	      	  activity.removeFragment(EditorFragment.TAG);
	      	  View view = toolbarLayout.findViewById(R.id.cp);
	      	  activity.removeFragment(EditorFragment.TAG);
	      	  clearItemChecked(view);
	        	  return true;
	        }
	      return false;
	    }
	    activity.removeFragment("Doozyx8");
	    activity.removeFragment(CollageFragment.TAG);
	    clearItemChecked((TextView)toolbarLayout.findViewById(R.id.c_));
	    return true;
	  }

	  /**
	   * Does nothing when there is no R.id.btn_autofix button; modes 2 and 4 show pn with
	   * R.string.cb, mode 1 shows ha with R.string.cc, and any other mode keeps the current look.
	   */
	  public void updateSaveLabel()
	  {
	    TextView view = (TextView)toolbarLayout.findViewById(R.id.btn_autofix);
	    if (view == null) {
	      return;
	    }
	    switch (EditState.getInstance().getMode())
	    {
	      case 2:
	    	  view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pn, 0, 0);
	    	  view.setText(R.string.cb);
	    	  break;
	      case 4:
	    	  view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pn, 0, 0);
	    	  view.setText(R.string.cb);
	    	  break;
	      case 1:
	    	  view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ha, 0, 0);
	    	  view.setText(R.string.cc);
	    	  break;                
	    }
	  }

	  /**
	   * Builds the view and the menu; if the layer list is null it reports a crash and returns no
	   * view.
	   */
	  @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	  {
		View root;
		// If R.layout.bb fails to inflate, R.layout.ba is used after two gc requests; that path
		// skips the scroll setup, so scrollView stays null.
		try {
			 root = inflater.inflate(R.layout.bb, container, false);
			    this.scrollView  = (HorizontalScrollView)root.findViewById(R.id.c3);
			    // Runs once: after the first layout it scrolls to the saved offset, if positive,
			    // and unregisters itself so later layouts don't jump back.
			    this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			    {
			      @Override
				public void onGlobalLayout()
			      {
			        // Restore the last stored scroll position once the toolbar is laid out
			        if (EditState.getInstance().getSelectedIndex() > 0)
			          scrollView.scrollTo(EditState.getInstance().getSelectedIndex(), 0);
			        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			      }
			    });
			    // ScrollEndDetector polls scrollX after the finger lifts and saves the settled
			    // offset through EditState.setSelectedIndex, the value read back on the next first
			    // layout.
			    this.scrollView.setOnTouchListener(new ScrollEndDetector(this));
		} catch (InflateException ife) {
			System.gc();System.gc();
			root = inflater.inflate(R.layout.ba, container, false);
		}
		    
	    this.toolbarLayout = (LinearLayout)root.findViewById(R.id.gc);

	    // Read before the switch, because buildMenu gets it as hasPro.
	    this.promoEnabled = this.activity.canShowPromo();
	    CollageItem[] items = EditState.getInstance().getLayers();
	    if (items == null) {
	      ErrorReporter.onCrash("b", activity, true);
	      return null;
	    }

	    // These are set before buildMenu, which reads itemTotal; totalCount is also the limit in
	    // case 1.
	    this.hasSingleItem = (items.length == 1);
	    this.itemTotal = items.length;
	    
	    totalCount = EditState.getInstance().getEffectIndex();

	    switch (ResourceConfig.tempIndex)
	    {
	      case 0:
	    	  
	    	  this.screenTag = "CP";
	    	  // Example: 20 or more layers disable adding, so R.id.c9 is dimmed and shows the
	    	  // toast.
	    	  if (items.length >= 20) {
	    		  this.allowAdd = false;
	    	  }
	    	  buildMenu(inflater, mainMenuIds, this.promoEnabled);
	    	  
	    	  break;
	      case 1:
	    	  
	    	  // Example: totalCount 9 with 9 layers disables adding.
	    	  if (items.length >= totalCount) {
	    		  this.allowAdd = false;
	    	  }	    	    	  
	    	  buildMenu(inflater, freeMenuIds, this.promoEnabled);
	    	  this.screenTag = "FreeP";
	    	  break;
	      case 5:
	    	  // Only modes 1, 2 and 4 get their own tag; any other mode keeps "CP".
	    	  switch (EditState.getInstance().getMode())
	    	  {
	    	        case 1:
	    	          this.screenTag = "CP/SG/InFit";
	    	        	break;
	    	        case 2:                      
	    	            this.screenTag = "CP/SG/Orig";
	    	        	break;
	    	        case 4:
	    	        	
	    	          this.screenTag = "CP/SG/Shape";
	    	        	break;
	    	  }
	    	  buildMenu(inflater, shapeMenuIds, this.promoEnabled);
	    	  break;
	      // Other tempIndex values build no buttons.
	      default:
	    }

	    return root;
	  }

	  /**
	   * Every block below runs on each tap: the tapped id opens or toggles its panel, and the
	   * other ids close theirs and clear their checks, so reordering the blocks changes which
	   * panels remain.
	   */
	  @Override
	  public void onClick(final View tv) {
		  
		  // Taps are ignored while the activity has input locked, or while this fragment is
		  // detached.
		  if (activity.inputLocked)
		  {
			  return;
		  }

	    if ((!isAdded()) || (getActivity() == null)) {
	      return;
	    }

	    this.lastClickedView = tv;

	    if (tv.getId() == R.id.dh) {
	      openTextPanel();
	    } else {
	      View fv = this.toolbarLayout.findViewById(R.id.dh);
	      this.activity.removeFragment("Doozyxm");
	      clearItemChecked(fv);
	    }
	    
        // Any tap other than R.id.db also removes "Doozyxc" and "Doozyxm" along with the picker.
        if (tv.getId() == R.id.db)
        {
          openTempLayoutPanel();
        }
        else
        {
          View fv = toolbarLayout.findViewById(R.id.db);
          activity.removeFragment("Doozyxk");
          activity.removeFragment("Doozyxc");
          activity.removeFragment("Doozyxm");
          clearItemChecked(fv);
        }

	    if (tv.getId() == R.id.c_) {
	      openStylePanel();
	    } else {
	      View fv = this.toolbarLayout.findViewById(R.id.c_);
	      this.activity.removeFragment("Doozyx8");
	      this.activity.removeFragment(CollageFragment.TAG);
	      clearItemChecked(fv);
	    }
	    
	      if (tv.getId() == R.id.cp) {
	    	  handleBranchClick(tv, false);

	      } else {
	    	  activity.removeFragment(EditorFragment.TAG);
		      clearItemChecked(toolbarLayout.findViewById(R.id.cp));
	      }   
	 	    
	    if (tv.getId() == R.id.cr) {
	      handleBranchClick(tv, true);
	    } else {
	      this.activity.removeFragment(EditorFragment.TAG);
	      clearItemChecked(toolbarLayout.findViewById(R.id.cr));
	    }
	   
	    if (tv.getId() == R.id.cc) {
	      openBorderPanel();
	    } else {
	      View fv = this.toolbarLayout.findViewById(R.id.cc);
	      this.activity.removeFragment("Doozyx8");
	      this.activity.removeFragment(CollageFragment.TAG);
	      this.activity.removeFragment("Doozyxc");
	      clearItemChecked(fv);
	    }

	    if (tv.getId() == R.id.da) {
	      openAlignPanel();	        	    	
	    } else {
	      this.activity.removeFragment(ToolTabsFragment.TAG);
	    }

	    if (tv.getId() == R.id.cd) {
	      DebugLog.log(this.screenTag + "406");
	      TextView tVView = (TextView)toolbarLayout.findViewById(R.id.cd);
	      CollageItem[] items = EditState.getInstance().getLayers();
	      // Empty layers give a toast; otherwise the button first shows the opposite of the
	      // current isEnabled() state and then toggleFreeMode runs. Example: enabled shows f0 and
	      // R.string.aq, the look buildMenu uses for disabled.
	      if ((items != null) && (items.length == 0)) {
	    	  ToastUtil.showToast(new WeakReference<>(activity), this.getString(R.string.er));
	      }  else {
	        if (EditState.getInstance().isEnabled()) {
		          tVView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.f0, 0, 0);
		          tVView.setText(R.string.aq);

	        } else {
	        	tVView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ez, 0, 0);
		          tVView.setText(R.string.eb);

	        }
		          

	        tVView.invalidate();
	        activity.toggleFreeMode();
	        
	      }
	    }
	 
	    if (tv.getId() == R.id.co)
	    {
	      openEditPanel();
	    } else if (tv.getId() == R.id.c9) {
	      showCountToast();
	    }

	    // After a new editor is prepared the button's label is refreshed from the current mode.
	    if (tv.getId() == R.id.btn_autofix) {
	      DebugLog.log(screenTag + "400");
	      activity.prepareNewEditor(false, 0, true, null);
	      updateSaveLabel();
	    }
	    
	    // Checks R.id.dp and adds or edits a text sticker; other taps clear that check.
	    if (tv.getId() == R.id.dp) {
	        View view = toolbarLayout.findViewById(R.id.dp);
	        if (view != null) {
      			markChecked(view);
	        }
	    	addTextSticker();
	    } else {
	    	clearItemChecked(toolbarLayout.findViewById(R.id.dp));
	    }

	    if (tv.getId() == R.id.dm) {
	        View view = toolbarLayout.findViewById(R.id.dm);
	        if (view != null) {
      			markChecked(view);
	        }
	    	openSaveDialog();
	    } else {
	    	clearItemChecked(toolbarLayout.findViewById(R.id.dm));
	    }

	       
	    if (tv.getId() == R.id.cm) {
	    	applyDefault();    	    
	    }

	    
	    // Checks R.id.dj and calls onDragStep(0, 0); other taps clear it.
	    if (tv.getId() == R.id.dj) {
	        View view = toolbarLayout.findViewById(R.id.dj);
	        if (view != null) {
      			markChecked(view);
	        }
	    	this.activity.onDragStep(0, 0);
	    } else {
	    	clearItemChecked(toolbarLayout.findViewById(R.id.dj));
	    }

	    // Checks R.id.dd and opens the mosaic editor at 0; other taps clear it.
	    if (tv.getId() == R.id.dd) {
	        View view = toolbarLayout.findViewById(R.id.dd);
	        if (view != null) {
      			markChecked(view);
	        }
	    	this.activity.openMosaicEditor(0);
	    } else {
	    	clearItemChecked(toolbarLayout.findViewById(R.id.dd));
	    }

	    if (tv.getId() == R.id.ca) {
	        resetScroll();
	    } 
	  }

/**
 * The cast fails with a ClassCastException unless the host is a CollageActivity; the field is set
 * before super.onAttach runs.
 */
@Override
  public void onAttach(Activity activity) {
	  this.activity = ((CollageActivity)activity);
	  super.onAttach(activity);
}

}
