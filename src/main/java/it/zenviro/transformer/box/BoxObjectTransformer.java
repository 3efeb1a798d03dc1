package it.zenviro.transformer.box;

import it.zenviro.transformer.layout.LayoutContentTransformer;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Makes the boxes of a layout section: one box over the table for each of its fields, in order,
 * showing the column named by the field's Nam and keeping its Cmp hint.
 */
public class BoxObjectTransformer implements LayoutContentTransformer<LinkedList<BoxObject>> {

	private final TelbetixTable data;

	/**
	 * @param data the table the boxes show; null when the component has no data yet
	 */
	public BoxObjectTransformer(TelbetixTable data) {
		this.data = data;
	}

	@Override
	public LinkedList<BoxObject> transform(List<Map<String, String>> fields) {
		LinkedList<BoxObject> boxes = new LinkedList<>();
		for (Map<String, String> field : fields) {
			// All boxes share this one table reference, so a later fillLayout must visit each box.
			BoxObject box = new BoxObject(data);
			// Map.get gives null for a field without Nam or Cmp, and the box keeps that null.
			box.setColumnName(field.get("Nam"));
			box.setCmp(field.get("Cmp"));
			boxes.add(box);
		}
		return boxes;
	}
}
