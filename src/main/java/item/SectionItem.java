/*
 * Header row of the menu, holding a fixed title that is either given directly or resolved from a
 * string resource, and always reporting itself as a section.
 */
package item;

import utilidades.AppCondra;

public class SectionItem implements Item {
	private final String title;

	public SectionItem(String title) {
		this.title = title;

	}

	public SectionItem(int title) {
		this.title = AppCondra.getInstance().getApplicationContext().getString(title);
	}

	public String getTitle() {
		return title;
	}

	public boolean isSection() {
		return true;
	}
}
