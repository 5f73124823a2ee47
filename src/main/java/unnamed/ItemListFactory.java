/*
 * Builds the entries of a sectioned list together with one holder per section, each holder created
 * from the entry index where its section starts. Sections are appended in a fixed order, mostly as
 * a separator followed by that section's tags, and both lists are returned as a pair. simpleMode
 * and ResourceConfig.tempIndex decide the leading sections; the seven style sections from font to
 * opacity always come last.
 */
package unnamed;

import com.lanlavo.base.common.ValuePair;

import java.util.ArrayList;
import java.util.Collections;

public class ItemListFactory {
	/**
	 * Each holder is created from itemList.size() read just before its section is appended. In
	 * simple mode the base, text, image and sticker holders get 0, 1, 3 and 5. leadTag sits at 0,
	 * separators at 1, 3 and 5, TextData at 2 and ImageItem at 4.
	 */
	public static ValuePair<ArrayList<IntPair>, ArrayList<TypeTagBase>> buildItems(boolean simpleMode, CollageController controller) {
			ArrayList<TypeTagBase> itemList = new ArrayList<TypeTagBase>();
			ArrayList<IntPair> holders = new ArrayList<IntPair>();
			
			holders.add(ItemTemplates.baseFactory.create(0));
			
			if (simpleMode) {
				itemList.add(ItemTemplates.leadTag);
				
				holders.add(ItemTemplates.textFactory.create(itemList.size()));
				itemList.add(ItemTemplates.separatorTag);
				itemList.add(new TextData());
				
				holders.add(ItemTemplates.imageFactory.create(itemList.size()));
				itemList.add(ItemTemplates.separatorTag);
				itemList.add(new ImageItem());
				
				holders.add(ItemTemplates.stickerFactory.create(itemList.size()));
				itemList.add(ItemTemplates.separatorTag);
				
				Collections.addAll(itemList, ItemTemplates.leadingTags);
			} else {
				// Without simple mode ImageItem sits at 0 with no separator, so the image holder
				// shares 0 with the base holder and the sticker holder gets 1.
				holders.add(ItemTemplates.imageFactory.create(itemList.size()));
				itemList.add(new ImageItem());
				
				holders.add(ItemTemplates.stickerFactory.create(itemList.size()));
				itemList.add(ItemTemplates.separatorTag);
				
				// leadingTags
				Collections.addAll(itemList, ItemTemplates.leadingTags);
				
				// The text section is left out when tempIndex is 1; otherwise it adds one TextData
				// per non-null controller item.
				if(1 != ResourceConfig.tempIndex) {
					holders.add(ItemTemplates.textFactory.create(itemList.size()));
					itemList.add(ItemTemplates.separatorTag);
					itemList.add(ItemTemplates.textTag);
					
					if (controller != null) {
						if (controller.items != null) {
							for (int i = 0; i < controller.items.length; i++) {
								if (controller.items[i] != null) {
									// The edited path is used when present, else the item's
									// original path.
									String s = controller.items[i].getEditedPath();
									if(s == null) {
										s = controller.items[i].path;
									}
									itemList.add(new TextData(s));
								}
							}
						}
					}
				}
			}
			
			holders.add(ItemTemplates.fontFactory.create(itemList.size()));
			itemList.add(ItemTemplates.separatorTag);
			Collections.addAll(itemList, ItemTemplates.fontTags);
			
			holders.add(ItemTemplates.colorFactory.create(itemList.size()));
			itemList.add(ItemTemplates.separatorTag);
			Collections.addAll(itemList, ItemTemplates.colorTags);
			
			holders.add(ItemTemplates.shadowFactory.create(itemList.size()));
			itemList.add(ItemTemplates.separatorTag);
			Collections.addAll(itemList, ItemTemplates.shadowTags);
			
			holders.add(ItemTemplates.strokeFactory.create(itemList.size()));
			itemList.add(ItemTemplates.separatorTag);
			Collections.addAll(itemList, ItemTemplates.strokeTags);
			
			holders.add(ItemTemplates.alignFactory.create(itemList.size()));
			itemList.add(ItemTemplates.separatorTag);
			Collections.addAll(itemList, ItemTemplates.alignTags);
			
			holders.add(ItemTemplates.spacingFactory.create(itemList.size()));
			itemList.add(ItemTemplates.separatorTag);
			Collections.addAll(itemList, ItemTemplates.spacingTags);
			
			holders.add(ItemTemplates.opacityFactory.create(itemList.size()));
			itemList.add(ItemTemplates.separatorTag);
			Collections.addAll(itemList, ItemTemplates.opacityTags);
			
			return new ValuePair<ArrayList<IntPair>, ArrayList<TypeTagBase>>(holders, itemList);
	}	
}
