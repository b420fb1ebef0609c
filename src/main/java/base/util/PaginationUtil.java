package base.util;

import java.util.ArrayList;
import java.util.List;

public class PaginationUtil<T> {

	/** The rows of one page of the list; maxRow 0 means all rows from offset. */
	public List<T> getListByLimit(List<T> list, int offset, int maxRow) {
		if (list == null || offset >= list.size()) {
			return new ArrayList<T>();
		}
		int start = Math.max(offset, 0);
		int end = maxRow == 0 ? list.size() : Math.min(list.size(), start + maxRow);
		return new ArrayList<T>(list.subList(start, end));
	}
}
