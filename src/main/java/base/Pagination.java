/*
 * Reads pageSize and currentPage from request parameters, falling back to the given page size and
 * to page 1 when a parameter is missing or not numeric. Once the record count is known, through
 * the three-argument constructor or setTotalRecord, it derives totalPage and pulls currentPage
 * back to the last page. getOffset and getMaxRow then give the first row and row count for a
 * query. setAppend(Map) builds a query-string suffix of extra parameters for page links.
 */
package base;

import com.individual.common.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 分页基类。
 * 记录分页信息，包括：分页大小、当前页、总共条数、总共页数等等
 */

public class Pagination implements Serializable
{
	/** 序列编号 */
    private static final long serialVersionUID = 1000L;

    /** 分页大小 */
	private int pageSize;								// 分页大小
	/** 总记录数 */
	private int totalRecord;							// 总记录数
	/** 总页数 */
	private int totalPage;								// 总页数
	/** 当前页 */
	private int currentPage;							// 当前页号
	/** 分页附加条件 */
	private  StringBuffer  append = new StringBuffer();	// 分页附加条件

	public Pagination(HttpServletRequest request, int pageSize, int totalRecord)
    {
		init(request, pageSize, totalRecord);
    }

	/**
	 * Leaves totalRecord and totalPage at 0, so setTotalRecord must run before the page count or
	 * clamping mean anything.
	 */
	public Pagination(HttpServletRequest request, int pageSize)
    {
		this.pageSize = pageSize;
		String pSize = request.getParameter("pageSize");
	    if (StringUtils.isEmpty(pSize))
	    {
	    	this.pageSize = pageSize;
	    } else if (!StringUtils.isNumber(pSize)){
	    	this.pageSize = pageSize;
	    } else {
	    	this.pageSize = new Integer(pSize);
	    }
	    
	    String currPage = request.getParameter("currentPage");
	    if (StringUtils.isEmpty(currPage))
	    {
	    	this.currentPage = 1;      
	    }
	    else if (!StringUtils.isNumber(currPage))
	    {
	    	this.currentPage = 1;      
	    }
	    else
	    {
	    	this.currentPage = new Integer(currPage);
	    }
    }
	
	public void setAppend(Map<String, String> keyValue){
		if(keyValue != null && keyValue.size() > 0){
			for(String key : keyValue.keySet()){
				String val = keyValue.get(key);
				if(StringUtils.isNotEmpty(val)){
					String str = "";
					// The value is encoded twice, so a space becomes + and then %2B, and a
					// receiver that decodes once still sees encoded text.
					try {
						// 参数值做两次URL编码
						str = URLEncoder.encode(URLEncoder.encode(
								keyValue.get(key), "utf-8"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// If encoding fails, str stays empty and the key is still appended with no
						// value.
						e.printStackTrace();
					}
					// Each pair starts with &, for example &name=x, so the text can follow
					// existing query parameters. Repeated calls add to the buffer and can repeat
					// keys.
					append.append("&"+key + "=" + str);
				}
			}
		}
	}
	
	private void init(HttpServletRequest request, int pageSize, int totalRecord)
    {
		this.pageSize = pageSize;
		this.totalRecord = totalRecord;
	    String pSize = request.getParameter("pageSize");
	    if (StringUtils.isEmpty(pSize))
	    {
	    	this.pageSize = pageSize;
	    } else if (!StringUtils.isNumber(pSize)){
	    	this.pageSize = pageSize;
	    } else {
	    	this.pageSize = new Integer(pSize);
	    }
	    
	    String currPage = request.getParameter("currentPage");
	    if (StringUtils.isEmpty(currPage))
	    {
	    	this.currentPage = 1;
	    }
	    else if (!StringUtils.isNumber(currPage))
	    {
	    	this.currentPage = 1;
	    }
	    else
	    {
	    	this.currentPage = new Integer(currPage);
	    }

	    // Rounds up, so 25 records at size 10 give 25/10+1 = 3 pages. If either value is 0,
	    // totalPage keeps its earlier value.
	    if (this.pageSize != 0 && this.totalRecord != 0)
	    {
	    	if (totalRecord % this.pageSize > 0)
	    	{
	    		totalPage = totalRecord / this.pageSize + 1; 
	    	}
	    	else
	    	{
	    		totalPage = totalRecord / this.pageSize; 
	    	}
	    }
	    // Clamps a page past the data: page 5 at size 10 with 25 records gives 40+10 = 50 > 25, so
	    // currentPage becomes 3. With no records, currentPage becomes totalPage, which is 0.
	    if ((currentPage - 1) * this.pageSize + this.pageSize  >  this.totalRecord){
	    	currentPage = totalPage;
	    }
    }

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getTotalPage()
	{
		return totalPage;
	}

	public void setTotalPage(int totalPage)
	{
		this.totalPage = totalPage;
	}

	public int getTotalRecord()
	{
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord)
	{
		this.totalRecord = totalRecord;
		// Same rounding-up and clamping as init, so a page read by the two-argument constructor is
		// corrected here.
		if (pageSize != 0 && this.totalRecord != 0)
		{
			if (totalRecord % pageSize > 0)
			{
				totalPage = totalRecord / pageSize + 1; 
			}
			else
			{
				totalPage = totalRecord / pageSize; 
			}
		}
		if ((currentPage - 1) * pageSize + pageSize  >  this.totalRecord){
			currentPage = totalPage;
	    }
	}

	public int getOffset()
	{
		int offset = (currentPage - 1) * pageSize;
		// currentPage can be 0 after clamping with no records, giving -pageSize, so the offset is
		// floored at 0.
		if (offset < 0)
		{
			offset = 0;
		}
		return offset;
	}

	public int getMaxRow()
	{
		return pageSize;
	}
	
	public String getAppend() {
		// Only null after setAppend(null) is called.
		if(append == null){
			return "";
		}
		return append.toString();
	}

	public void setAppend(StringBuffer append) {
		this.append = append;
	}
}
