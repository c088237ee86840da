/*
 * Immutable sort order on one named property, descending when desc is true.
 */
package framework.core.pagination;

public class Sorter {

	private final String name;

	private final boolean desc;

	public Sorter(String name, boolean desc) {
		this.name = name;
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public boolean isDesc() {
		return desc;
	}

}
