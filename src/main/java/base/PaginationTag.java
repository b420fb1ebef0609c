/*
 * Builds a pagination bar as one HTML string and writes it to the page when the JSP tag starts.
 * doStartTag passes the pagination field to getPaginationHTML. That method joins the pieces built
 * by the private helpers in display order: an optional inline script, the page count, first and
 * previous links, a window of up to five page numbers, next and last links, a page-number box, an
 * optional hidden form and a page-size select. Each active link and the go control call the
 * emitted goto function, whose name is prefixed with ajaxPlaceId, so the script and the links
 * depend on the same prefix. Tag attributes reach the fields through the setters before doStartTag
 * runs, and rendering itself also writes to hidePageForm and defurl.
 */
package base;

import com.individual.common.utils.StringUtils;

import java.util.Random;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * Tag handler that produces no body output of its own; all of its markup is printed from
 * doStartTag.
 */
public class PaginationTag extends TagSupport {

	/**
	 * Shared by all instances; doStartTag reports rendering exceptions here instead of letting
	 * them fail the page.
	 */
	private static final Logger logger = Logger
			.getLogger(PaginationTag.class);

	// 对象名
	private Pagination pagination;

	// 显示范围类型
	private String scope;

	// 样式名
	private String styleClass;

	// 请求URI
	private String requestURI;

	// "首页"图片名
	private String firstImagePath;

	// "尾页"图片名
	private String lastImagePath;

	// "GoTo"图片名
	private String goToImagePath;

	// 搜索表单ID
	private String formId;

	// 提交表单ID
	private String submitFormId;

	// loadfunction
	private String loadFunction;
	// evaluatefunction
	private String evaluateFunction;
	// successfunction
	private String successFunction;
	
	/**
	 * Image used for the active next link; the same base name with "_1" is used on hover and with
	 * "_2" on the last page.
	 */
	private String nextImagePath;

	/**
	 * Follows the same naming scheme as nextImagePath, with the "_2" image shown on page 1.
	 */
	private String previousImagePath;
	private String message;
	/**
	 * When true and ajaxPlaceId is not empty, the emitted script posts the hidden form by AJAX and
	 * replaces the contents of the ajaxPlaceId element instead of reloading the page.
	 */
	private boolean ajaxToLoad = false;
	/**
	 * When false, getGoto returns an empty buffer, so neither the page-number box nor its go
	 * button or image is rendered.
	 */
	private boolean submitFlag = true;
	/**
	 * Controls both the page-size select in the bar and the selectMaxRow script function that the
	 * select calls.
	 */
	private boolean maxRowFlag = true;
	/**
	 * Number of page-size options, where option i offers (i+1)*5 rows; the default of 6 gives 5,
	 * 10, 15, 20, 25 and 30.
	 */
	private int maxRowCount = 6;
	/**
	 * When false, no script block is written, and the links then rely on goto and the other
	 * functions being defined elsewhere on the page under the same names.
	 */
	private boolean defaultJs = true;
	/**
	 * Adds the record count in parentheses after the page count in getPageInfo.
	 */
	private boolean totalRecord = true;
	/**
	 * Query text placed before currentPage and pageSize in every link URL. It is joined with "?"
	 * in front and "&" after, so it should carry neither.
	 */
	private String append;
	/**
	 * Each link builder overwrites this as it runs, with either requestURI plus that link's query
	 * or a javascript gotourl call; defaultUrl decides which.
	 */
	private String defurl="";
	private boolean defaultUrl = true;
	/**
	 * Prefix for every emitted function name and the id of the element that receives an AJAX
	 * response; the empty default gives plain names such as goto and selectMaxRow.
	 */
	private String ajaxPlaceId = "";
	/**
	 * Id of the hidden div inside the submit form. If it is left empty, rendering sets it to
	 * "hidePageForm", and the field keeps that value afterwards.
	 */
	private String hidePageForm;
	private String ajaxImagePath;
	
	/**
	 * @return the nextImagePath
	 */
	public String getNextImagePath() {
		return nextImagePath;
	}

	/**
	 * @param nextImagePath the nextImagePath to set
	 */
	public void setNextImagePath(String nextImagePath) {
		this.nextImagePath = nextImagePath;
	}

	/**
	 * @return the previousImagePath
	 */
	public String getPreviousImagePath() {
		return previousImagePath;
	}

	/**
	 * @param previousImagePath the previousImagePath to set
	 */
	public void setPreviousImagePath(String previousImagePath) {
		this.previousImagePath = previousImagePath;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the ajaxToLoad
	 */
	public boolean isAjaxToLoad() {
		return ajaxToLoad;
	}

	/**
	 * @param ajaxToLoad the ajaxToLoad to set
	 */
	public void setAjaxToLoad(boolean ajaxToLoad) {
		this.ajaxToLoad = ajaxToLoad;
	}

	/**
	 * @return the submitFlag
	 */
	public boolean isSubmitFlag() {
		return submitFlag;
	}

	/**
	 * @param submitFlag the submitFlag to set
	 */
	public void setSubmitFlag(boolean submitFlag) {
		this.submitFlag = submitFlag;
	}

	/**
	 * @return the maxRowFlag
	 */
	public boolean isMaxRowFlag() {
		return maxRowFlag;
	}

	/**
	 * @param maxRowFlag the maxRowFlag to set
	 */
	public void setMaxRowFlag(boolean maxRowFlag) {
		this.maxRowFlag = maxRowFlag;
	}

	/**
	 * @return the maxRowCount
	 */
	public int getMaxRowCount() {
		return maxRowCount;
	}

	/**
	 * @param maxRowCount the maxRowCount to set
	 */
	public void setMaxRowCount(int maxRowCount) {
		this.maxRowCount = maxRowCount;
	}

	/**
	 * @return the defaultJs
	 */
	public boolean isDefaultJs() {
		return defaultJs;
	}

	/**
	 * @param defaultJs the defaultJs to set
	 */
	public void setDefaultJs(boolean defaultJs) {
		this.defaultJs = defaultJs;
	}

	
	/**
	 * @return the totalRecord
	 */
	public boolean isTotalRecord() {
		return totalRecord;
	}

	/**
	 * @param totalRecord the totalRecord to set
	 */
	public void setTotalRecord(boolean totalRecord) {
		this.totalRecord = totalRecord;
	}

	

	public String getAppend() {
		return append;
	}

	public void setAppend(String append) {
		this.append = append;
	}

	public String getDefurl() {
		return defurl;
	}

	public void setDefurl(String defurl) {
		this.defurl = defurl;
	}

	/**
	 * @return the defaultUrl
	 */
	public boolean isDefaultUrl() {
		return defaultUrl;
	}

	/**
	 * @param defaultUrl the defaultUrl to set
	 */
	public void setDefaultUrl(boolean defaultUrl) {
		this.defaultUrl = defaultUrl;
	}

	/**
	 * @return the ajaxPlaceId
	 */
	public String getAjaxPlaceId() {
		return ajaxPlaceId;
	}

	/**
	 * @param ajaxPlaceId the ajaxPlaceId to set
	 */
	public void setAjaxPlaceId(String ajaxPlaceId) {
		this.ajaxPlaceId = ajaxPlaceId;
	}

	/**
	 * @return the hidePageForm
	 */
	public String getHidePageForm() {
		return hidePageForm;
	}

	/**
	 * @param hidePageForm the hidePageForm to set
	 */
	public void setHidePageForm(String hidePageForm) {
		this.hidePageForm = hidePageForm;
	}

	/**
	 * @return the ajaxImagePath
	 */
	public String getAjaxImagePath() {
		return ajaxImagePath;
	}

	/**
	 * @param ajaxImagePath the ajaxImagePath to set
	 */
	public void setAjaxImagePath(String ajaxImagePath) {
		this.ajaxImagePath = ajaxImagePath;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * @return the requestURI
	 */
	public String getRequestURI() {
		return requestURI;
	}

	/**
	 * @param requestURI
	 *            the requestURI to set
	 */
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getLastImagePath() {
		return lastImagePath;
	}

	public void setLastImagePath(String lastImagePath) {
		this.lastImagePath = lastImagePath;
	}

	public String getGoToImagePath() {
		return goToImagePath;
	}

	public void setGoToImagePath(String goToImagePath) {
		this.goToImagePath = goToImagePath;
	}

	/**
	 * @return the formId
	 */
	public String getFormId() {
		return formId;
	}

	/**
	 * @param formId
	 *            the formId to set
	 */
	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * @return the submitFormId
	 */
	public String getSubmitFormId() {
		return submitFormId;
	}

	/**
	 * @param submitFormId
	 *            the submitFormId to set
	 */
	public void setSubmitFormId(String submitFormId) {
		this.submitFormId = submitFormId;
	}

	/**
	 * @return the loadFunction
	 */
	public String getLoadFunction() {
		return loadFunction;
	}

	/**
	 * @param loadFunction
	 *            the loadFunction to set
	 */
	public void setLoadFunction(String loadFunction) {
		this.loadFunction = loadFunction;
	}

	/**
	 * @return the evaluateFunction
	 */
	public String getEvaluateFunction() {
		return evaluateFunction;
	}

	/**
	 * @param evaluateFunction
	 *            the evaluateFunction to set
	 */
	public void setEvaluateFunction(String evaluateFunction) {
		this.evaluateFunction = evaluateFunction;
	}

	/**
	 * @return the successFunction
	 */
	public String getSuccessFunction() {
		return successFunction;
	}

	/**
	 * @param successFunction
	 *            the successFunction to set
	 */
	public void setSuccessFunction(String successFunction) {
		this.successFunction = successFunction;
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Builds the full string before printing, so an exception inside getPaginationHTML writes
	 * nothing. Exceptions are printed and logged, not rethrown, and the page continues without the
	 * bar. The result comes from TagSupport's default, which skips any tag body.
	 */
	@Override
	public int doStartTag() throws JspException {
		try {
			JspWriter out = pageContext.getOut();
			out.println(getPaginationHTML(pagination));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e, e);
		}
		return super.doStartTag();
	}

	

	/**
	 * With a null pagination, only the empty wrapper div carrying styleClass is returned.
	 */
	private String getPaginationHTML(Pagination pagination) {
		StringBuffer pageBuffer = new StringBuffer();
		pageBuffer.append("\t<div class=\"" + styleClass + "\">\n");
		if (pagination != null) {
			// 通过用内嵌在该文件中的javascript函数，用于跳转到GoTo中指定的页面。
			if (isDefaultJs())
					pageBuffer.append(getJs(pagination));
				// Only the getJs append depends on isDefaultJs; this line and the appends that
				// follow run for every non-null pagination.
				pageBuffer.append("<div class=\"Rich-userpage\"><ul>");
				// 显示范围
				pageBuffer.append(getPageInfo(pagination));
				// 首页
				pageBuffer.append(getFirst(pagination));
				// 上一页
				pageBuffer.append(getPrevious(pagination));
				//当前也向前两页和后两页
				pageBuffer.append(getIncrease(pagination).toString());
				// 下一页
				pageBuffer.append(getNext(pagination));
				// 尾页
				pageBuffer.append(getLast(pagination));
				//输入页数
				pageBuffer.append(getGoto(pagination).toString());
				// Written only when both form ids are set, which is the same condition under which
				// the script submits this form instead of changing self.location. The action is
				// requestURI escaped for the single-quoted attribute, and the inner div receives
				// copies of the search fields.
				if (!StringUtils.isEmpty(submitFormId) && !StringUtils.isEmpty(formId)) {
					if (StringUtils.isEmpty(hidePageForm))
						hidePageForm = "hidePageForm";
					pageBuffer.append("	<form id='"+submitFormId+"' action='"+htmlAttr(requestURI)+"'" +
							" method='post'><div style='display:none' id='"+hidePageForm+"'></div></form>\n");
				}
				if (isMaxRowFlag()) {
					pageBuffer.append(selectMaxRow(pagination).toString());
				}
				
				pageBuffer.append("</ul></div>");

			
		}
		pageBuffer.append("</div>");
		return pageBuffer.toString();
	}
	

	/**
	 * Changing the select calls the prefixed selectMaxRow with requestURI and the current page.
	 * The option equal to the current page size is marked selected; pageSize 15, for example,
	 * selects the option with id 2. A size that is not one of the offered multiples of 5 selects
	 * none, so the browser shows the first option.
	 */
	private StringBuffer selectMaxRow(Pagination pagination) {
		StringBuffer str = new StringBuffer();
		if (isMaxRowFlag()) {
			int defValue = pagination.getPageSize();
			String selected = "";
			str.append("<li>显示</li><li><select id=\"maxRow\" onchange=\""+ajaxPlaceId+"selectMaxRow('"+jsString(requestURI)+"','"+pagination.getCurrentPage()+"');\"> ");
			for (int i = 0; i < maxRowCount; i++) {
				int v = (i + 1) * 5;
				if (v == defValue) {
					selected = "selected";
				} else {
					selected = "";
				}
				str.append("<option id=\"" + i + "\"" + " value=\"" + v + "\" "
						+ selected + ">" + v + "</option>");
			}
			str.append("</select></li>");
			str.append("<li>行</li>");
		}
		return str;
	}

	/**
	 * 生成分页所需的javascript函数。
	 */
	private StringBuffer getJs(Pagination pagination) {
		StringBuffer str = new StringBuffer();
		if (pagination != null) {
			str.append("<script type=\"text/javascript\">\n");
			// Defaulted here as well because the script refers to the hidden div by id, and getJs
			// runs before getPaginationHTML writes the form.
			if (StringUtils.isEmpty(hidePageForm))
				hidePageForm = "hidePageForm";
			str.append("function "+ajaxPlaceId+"goto(obj){\n");
			str.append("	var currentPage=" + pagination.getCurrentPage() + ";\n");
			// Each rejection shows an alert: empty or non-digit input, a page above the total, and
			// the current page. With 7 pages, typing 9 alerts, and typing 3 while on page 3 also
			// alerts.
			str.append("	if(obj == \"\" || !isdigit(obj)){\n");
			str.append("		alert('请输入数字！');\n");
			str.append("	}else{\n");
			str.append("		if(obj>" + pagination.getTotalPage() + "){\n");
			str.append("			alert('您只能输入"+pagination.getTotalPage() + "！');\n");
			str.append("		}else{\n");
			str.append("			if(obj==currentPage){\n");
			str.append("				alert('当前页面已经是第'+currentPage+'页');\n");
			str.append("			}else{\n");

			// In form mode, the target page and size go into the elements with ids currentPage and
			// pageSize through jQuery before sending the submit form. Without both form ids, the
			// browser navigates to requestURI with currentPage and pageSize in the query.
			if (!StringUtils.isEmpty(submitFormId) && !StringUtils.isEmpty(formId)) {
				str.append("				 var submitForm=document.getElementById('"+submitFormId+"');\n");
				str.append("				 $('#currentPage').val(obj);");
				str.append("				 $('#pageSize').val(" + pagination.getPageSize()+");");
				// The AJAX path sets the action to requestURI plus a ran parameter from 0 to 999,
				// so successive submits use different URLs. It then passes the form id and the
				// load and success callbacks to ajaxSubmitForm as raw JavaScript.
				if (this.ajaxToLoad&&isNotEmpty(ajaxPlaceId)) {
					str.append("				 submitForm.action='" + jsString(requestURI)+"?ran="+new Random().nextInt(1000) + "';\n");
					str.append("				 ajaxSubmitForm('"+submitFormId+"',"+loadFunction+","+successFunction+");\n");
				}else{
					// loadFunction is inserted as a raw JavaScript statement before the plain
					// submit, and only when it is set.
					if(!StringUtils.isEmpty(loadFunction)){
						str.append(loadFunction+";\n");
					}
					str.append("				 submitForm.submit();\n");
				}
			} else {
				str.append("				self.location='"
						+ jsString(requestURI)
						+ "?currentPage='+obj+'"
						+ "&pageSize="
						+ pagination.getPageSize() + "';\n");
			}
			str.append("			}");

			str.append("		}\n");
			str.append("	}\n");
			str.append("}\n");
			str.append("function isdigit(s){\n");
			str.append("	var r,re;\n");
			// The pattern \d* always matches at the start, possibly empty, and the match is
			// compared with s. So "12" gives 1, while "1a" gives 0 because its match is "1".
			str.append("	re =/\\d*/i;\n");
			str.append("	r = s.match(re);\n");
			str.append("	return (r==s)?1:0;\n");
			str.append("}\n");

			// Meant for a key handler: Enter, key code 13, calls goto with the current value of
			// the pageNum box.
			str.append("function "+ajaxPlaceId+"beatKey(obj){\n");
			str.append("	if(event.keyCode==13){\n");

			str.append("		goto(document.getElementById('pageNum').value);\n");
			str.append("	}\n");
			str.append("}\n");
			if (this.isMaxRowFlag()) {
				// Always restarts at page 1 with the chosen size. In form mode it appends hidden
				// pageSize and currentPage inputs to the hidden div and submits; otherwise it
				// navigates with currentPage=1 and the select's value.
				str.append("function "+ajaxPlaceId+"selectMaxRow(requestURI,currentPage){\n");
				str.append("	var obj=document.getElementById(\"maxRow\");\n");

				if (!StringUtils.isEmpty(submitFormId) && !StringUtils.isEmpty(formId)) {
					str.append("				 var submitForm=document.getElementById('"+submitFormId+"');\n");
					str.append("				 document.getElementById('"+hidePageForm+"').innerHTML=" +
							"document.getElementById('"+hidePageForm+"').innerHTML+" +
							"'<input type=\"hidden\" name=\"pageSize\" value=\"'+obj.value+'\"/>" +
							"<input type=\"hidden\" name=\"currentPage\" value=\""+1+"\"/>';\n");
					// AJAX mode runs loadFunction, sets the form action, and posts with
					// ajaxSubmit. On success it calls $.unblockUI, puts the response into the
					// ajaxPlaceId element, and runs successFunction if set.
					if (this.ajaxToLoad&&isNotEmpty(ajaxPlaceId)) {
						str.append(loadFunction+";\n");
						str.append("				 var options = {\n");
						str.append("					 success: function(responseText) { \n");
						str.append("						  $.unblockUI();\n");
						str.append("						  $('#" + ajaxPlaceId+"').html(responseText);\n");
						if(StringUtils.isNotEmpty(successFunction)){
							str.append(successFunction+";\n");
						}
						str.append("						   }\n");
						str.append("				   };\n");
						str.append("				 $('#"+submitFormId+"').get(0).action='" + jsString(requestURI)+"';\n");
						str.append("				 $('#"+submitFormId+"').ajaxSubmit(options);\n");
					}else{
						if(!StringUtils.isEmpty(loadFunction)){
							str.append(loadFunction+";\n");
						}
						str.append("				 submitForm.submit();\n");
					}
				} else {
					str.append("				self.location='"
							+ jsString(requestURI)
							+ "?currentPage='+"+1+"+'"
							+ "&pageSize='+obj.value;\n");
				}
				str.append("}\n");
			}
			// Copies the search form's inner HTML into the hidden container, after 200 ms on the
			// AJAX path and otherwise on window load, when the hidden form is written. This way a
			// later submit of the hidden form re-sends the current search fields.
			if(ajaxToLoad&&isNotEmpty(ajaxPlaceId)){
				str.append("	 window.setTimeout('startLoad();', 200);\n");
				str.append("	 function startLoad(){\n");
				str.append("	 document.getElementById('"+hidePageForm+"').innerHTML=document.getElementById('"+formId+"').innerHTML\n");
				str.append("	 }\n");
			}else if (!StringUtils.isEmpty(submitFormId) && !StringUtils.isEmpty(formId)) {
				str.append("window.onload=function(){\n");
				str.append("	 var submitForm=document.getElementById('"+submitFormId+"');\n");
				str.append("	 document.getElementById('"+hidePageForm+"').innerHTML=document.getElementById('"+formId+"').innerHTML;\n");
				str.append("};\n");
			}
			str.append("</script>\n");
		}
		return str;
	}

	/**
	 * The url passed along always points to page 1 with the current page size, preceded by append
	 * when that is set.
	 */
	private StringBuffer getGoto(Pagination pagination) {
		StringBuffer str = new StringBuffer();
		String url = "";
		if (StringUtils.isEmpty(append)) {
			url = "?currentPage=1" + "&pageSize=" +pagination.getPageSize();
		} else {
			url = "?" + append + "&currentPage=1" + "&pageSize=" +pagination.getPageSize();
		}
		
		if (isSubmitFlag()) {
			str.append("<li><input type=\"text\" id=\"pageNum\" name=\"pageNum\" size=\"3\"  class=\"fenyeform\" > \n </li>");
			if (StringUtils.isEmpty(goToImagePath)) {
				// Every goto call passes the target page first, here the number typed in pageNum.
				// The emitted goto(obj) reads only its first argument, and JavaScript ignores the
				// extra ones.
				str.append("<li><input type=\"button\" value=\"go\" name=\"go\" onclick=\"javascript:"+ajaxPlaceId+"goto(document.getElementById('pageNum').value,"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "',"
						+ pagination.getPageSize() + ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "');\"/></li>");
			} else {
				// A dotted path is split into base and extension to build the hover image;
				// "img/go.gif" hovers as "img/go_1.gif", and a path without a dot is treated as a
				// gif.
				String[] goToImagePaths = new String[2];
				if(goToImagePath.indexOf(".")>-1){
					goToImagePaths = goToImagePath.split("\\.");
				}
				else{
					goToImagePaths[0] = goToImagePath;
					goToImagePaths[1] = "gif";
				}
				
				
				str.append("<li><img src=\""
						+ goToImagePaths[0]+"." + goToImagePaths[1]
						+ "\" onclick=\"javascript:"+ajaxPlaceId+"goto(document.getElementById('pageNum').value,"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "',"
						+ pagination.getPageSize() + ",'" +jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "');\" " 
						+ "width=\"14\" height=\"14\" border=\"0\" onmouseover=\"this.src='"+ goToImagePaths[0]+"_1." + goToImagePaths[1]+"';this.style.cursor='hand'\" onmouseout=\"this.src='"+ goToImagePaths[0]+"." + goToImagePaths[1]+"'\" class=\"fenyeformgo \" /></li>");

			}
		}
		return str;
	}

	/**
	 * Shows the total page count, for example 共7页(63条) for 7 pages and 63 records when totalRecord
	 * is on.
	 */
	private String getPageInfo(Pagination pagination) {
		String str = "";
		str = "<li id=\"pageInfo\">";
		str += "共"
				+ pagination.getTotalPage() + "页";
		if (isTotalRecord()) {
			str += "("+pagination.getTotalRecord() + "条)";
		}
		str += "</li>";
		return str;
	}

	/**
	 * Renders up to five consecutive page numbers around the current page. Every number except the
	 * current one is a goto link; the current one is bold. Loop indexes are zero-based, and k = j
	 * + 1 is the page shown.
	 */
	private StringBuffer getIncrease(Pagination pagination) {
		StringBuffer str = new StringBuffer();
		String url = "";
		int currentPage = pagination.getCurrentPage();
		int min =0;
		int max =5;
		// With 10 pages: page 2 shows pages 1 to 5; page 6 gives min 3 and max 8, showing pages 4
		// to 8; page 9 meets currentPage + 2 >= 10 and shows pages 6 to 10. With fewer than five
		// pages all are shown, and with 0 pages no items appear.
		if(pagination.getTotalPage()>=5){
			if (currentPage - 2 <= 0) {
				min=0;
				max =5;
			} else if (currentPage + 2 >= pagination.getTotalPage()) {
				min=pagination.getTotalPage() - 5;
				max = pagination.getTotalPage();
			} else {
				min=currentPage-3;
				max =currentPage+2;
			}
		}else{
			min=0;
			max=pagination.getTotalPage();
		}
		
		for(int j=min;j<max;j++){
			int k=j+1;
			str.append("<li class=\"Rich-userpage-backcon\">");
			// The query is rebuilt for each page number and passed to goto as an extra argument.
			if (StringUtils.isEmpty(append)) {
				url = "?currentPage=" + k + "&pageSize=" +pagination.getPageSize();
			} else {
				url = "?" + append + "&currentPage=" + k + "&pageSize=" +pagination.getPageSize();
			}
			if(k != currentPage){
				str.append("<a    href=\"javascript:"+ajaxPlaceId+"goto('"+ k + "'," + pagination.getCurrentPage()
						+ "," + pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize() + ",'" +jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\" >");
			}else{
				str.append("<b>");
			}
			
			str.append("" + k + "");
			if(k != currentPage){
				str.append("</a>");
			}else{
				str.append("</b>");
			}
			str.append("</li>");
		}
		return str;
	}

	/**
	 * Targets currentPage + 1 and is disabled when the current page equals the total page count,
	 * for example on page 7 of 7.
	 */
	private String getNext(Pagination pagination) {
		String str = "";
		str = "<li class='Rich-uesrpage-back'>";
		String url = "";
		if (StringUtils.isEmpty(append)) {
			url = "?currentPage=" + (pagination.getCurrentPage() + 1)+ "&pageSize=" +pagination.getPageSize();
		} else {
			url = "?" + append + "&currentPage=" + (pagination.getCurrentPage() + 1)+ 
			"&pageSize=" +pagination.getPageSize();
		}

		// The image branch links through the configured image with "_1" on hover; on the last
		// page, "img/next.gif" shows "img/next_2.gif" with no link. The text branch falls back to
		// an inert "#" link.
		if (!StringUtils.isEmpty(nextImagePath)) {
			String[] nextImagePaths = new String[2];
			if(nextImagePath.indexOf(".")>-1){
				nextImagePaths = nextImagePath.split("\\.");
			}
			else{
				nextImagePaths[0] = nextImagePath;
				nextImagePaths[1] = "gif";
			}
			
			
			if (pagination.getCurrentPage() != pagination.getTotalPage()) {
				if(defaultUrl){
					defurl = requestURI + url;
				}else {
					defurl = "javascript:"+ajaxPlaceId+"gotourl('"+ (pagination.getCurrentPage() + 1)+ "','" +pagination.getPageSize() + "');";
				}
				
				str =str + "<a id=\"next\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ (pagination.getCurrentPage() + 1) + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">" +
								"<img src='"+nextImagePath+"' border='0' alt='Next' " +
										"onmouseover=\"this.src='"+nextImagePaths[0]+"_1."+nextImagePaths[1]+"';this.style.cursor='hand'\"" +
												" onmouseout=\"this.src='"+nextImagePaths[0]+"."+nextImagePaths[1]+"'\"></a>";

			} else {
				str =str +"<img src='"+nextImagePaths[0]+"_2."+nextImagePaths[1]+"' border='0' alt='Next'>";
			}
		} else {
			if (pagination.getCurrentPage() != pagination.getTotalPage()) {
				if(defaultUrl){
					defurl = requestURI + url;
				}
				else defurl = "javascript:"+ajaxPlaceId+"gotourl('"+ (pagination.getCurrentPage() + 1)+ "','" +pagination.getPageSize() + "');";
				str = str
						+ "<a id=\"next\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ (pagination.getCurrentPage() + 1) + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">下一页</a>";
			} else {
				str = str + "<a  id=\"next\" href=\"#\">下一页</a>";
			}
		}
		str = str+"</li>";
		return str;

	}

	/**
	 * Targets currentPage - 1. The image branch links whenever the current page is not 1, the text
	 * branch only when it is above 1; otherwise the "_2" image or an inert "#" link is shown.
	 */
	private String getPrevious(Pagination pagination) {
		String str = "";
		str = "<li class='Rich-uesrpage-back'>";
		String url = "";
		if (StringUtils.isEmpty(append)) {
			url = "?currentPage=" +(pagination.getCurrentPage() - 1) + "&pageSize=" +pagination.getPageSize();
		} else {
			url = "?" + append + "&currentPage=" +(pagination.getCurrentPage() - 1)+ "&pageSize=" +pagination.getPageSize();
		}
		if (!StringUtils.isEmpty(previousImagePath)) {
			String[] previousImagePaths = new String[2];
			if(previousImagePath.indexOf(".")>-1){
				previousImagePaths = previousImagePath.split("\\.");
			}
			else{
				previousImagePaths[0] = previousImagePath;
				previousImagePaths[1] = "gif";
			}
			
			
			if (pagination.getCurrentPage() != 1) {
				if(defaultUrl){
					defurl = requestURI + url;
				} else defurl = "javascript:gotourl('" + (pagination.getCurrentPage() -1)+ "','" +pagination.getPageSize() + "');";
				str =str + "<a id=\"previous\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ (pagination.getCurrentPage() - 1) + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">" +
						"<img src='"+previousImagePath+"' border='0' alt='Previous' " +
								"onmouseover=\"this.src='"+previousImagePaths[0]+"_1."+previousImagePaths[1]+"';this.style.cursor='hand'\"" +
										" onmouseout=\"this.src='"+previousImagePaths[0]+"."+previousImagePaths[1]+"'\"></a>";

			} else {
				str =str +"<img src='"+previousImagePaths[0]+"_2."+previousImagePaths[1]+"' border='0' alt='Previous'>";
			}
		} else {
			if (pagination.getCurrentPage() > 1) {
				if(defaultUrl){
					defurl = requestURI + url;
				}else defurl = "javascript:gotourl('" + (pagination.getCurrentPage() -1)+ "','" +pagination.getPageSize() + "');";
				str = str
						+ "<a id=\"previous\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ (pagination.getCurrentPage() - 1) + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">上一页</a>";
			} else {
				str = str + "<a  id=\"previous\" href=\"#\">上一页</a>";
			}
			
		}
		str = str+"</li>";
		return str;
	}

	/**
	 * Targets the total page count and is disabled when the current page already equals it,
	 * showing either the "_2" image or an inert "#" link.
	 */
	private String getLast(Pagination pagination) {
		String str = "";
		str = "<li class='Rich-uesrpage-back'>";
		String url = "";
		if (StringUtils.isEmpty(append)) {
			url = "?currentPage=" +pagination.getTotalPage() + "&pageSize=" +pagination.getPageSize();
		} else {
			url = "?" + append + "&currentPage=" +pagination.getTotalPage()+ "&pageSize=" +pagination.getPageSize();
		}

		if (!StringUtils.isEmpty(lastImagePath)) {
			String[] lastImagePaths = new String[2];
			if(lastImagePath.indexOf(".")>-1){
				lastImagePaths = lastImagePath.split("\\.");
			}
			else {
				lastImagePaths[0] = lastImagePath;
				lastImagePaths[1] = "gif";
			}
			
			if (pagination.getCurrentPage() != pagination.getTotalPage()){
				if(defaultUrl){
					defurl = this.requestURI + url;
				}else  
					defurl = "javascript:gotourl('" + pagination.getTotalPage()+ "','" +pagination.getPageSize() + "');";
				
				str =str + "<a id=\"last\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ pagination.getTotalPage() + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">" +
								"<img src='"+lastImagePath+"' border='0' alt='Last' " +
										"onmouseover=\"this.src='"+lastImagePaths[0]+"_1."+lastImagePaths[1]+"';this.style.cursor='hand'\"" +
												" onmouseout=\"this.src='"+lastImagePaths[0]+"."+lastImagePaths[1]+"'\"></a>";

			} else {
				str =str +"<img src='"+lastImagePaths[0]+"_2."+lastImagePaths[1]+"' border='0' alt='Last'>";
			}
		} else {
			if (pagination.getCurrentPage() != pagination.getTotalPage()){
				if(defaultUrl){
					defurl = this.requestURI + url;
				}else
					defurl = "javascript:gotourl('" + pagination.getTotalPage()+ "','" +pagination.getPageSize() + "');";
				
				str = str
						+ "<a id=\"last\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ pagination.getTotalPage() + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">末页</a>";
			}
			else{
				str = str + "<a  id=\"last\" href=\"#\">末页</a>";
			}
		}
		str = str+"</li>";
		return str;
	}

	/**
	 * Targets page 1 with the same enabled rule as getPrevious; its list item ends with a newline,
	 * unlike the other link items.
	 */
	private String getFirst(Pagination pagination) {
		String str = "";
		str = "<li class='Rich-uesrpage-back'>";
		String url = "";
		if (StringUtils.isEmpty(append)) {
			url = "?currentPage=" +1+ "&pageSize=" +pagination.getPageSize();
		} else {
			url = "?" + append + "&currentPage=" +1+ "&pageSize=" +pagination.getPageSize();
		}

		if (!StringUtils.isEmpty(firstImagePath)) {
			String[] firstImagePaths = new String[2];
			if(firstImagePath.indexOf(".")>-1){
				firstImagePaths = firstImagePath.split("\\.");
			}
			else {
				firstImagePaths[0] = firstImagePath;
				firstImagePaths[1] = "gif";
			}
			
			if (pagination.getCurrentPage() != 1) {
				if(defaultUrl)
				defurl = requestURI + url ;
				else defurl = "javascript:gotourl('1','" +pagination.getPageSize() + "');";
				
				str = str
						+ "<a  id=\"first\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ 1 + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">"
						+ "<img src='"+firstImagePath+"' border='0' alt='Home' " +
								"onmouseover=\"this.src='"+firstImagePaths[0]+"_1."+firstImagePaths[1]+"';this.style.cursor='hand'\"" +
										" onmouseout=\"this.src='"+firstImagePaths[0]+"."+firstImagePaths[1]+"'\"></a>\n";
				
			} else {
				str =str +"<img src='"+firstImagePaths[0]+"_2."+firstImagePaths[1]+"' border='0' alt='Home'>";
			}
		} else {
			if (pagination.getCurrentPage() > 1){
				if(defaultUrl)
				defurl = requestURI + url ;
				else defurl = "javascript:gotourl('1','" +pagination.getPageSize() + "');";
				
				str = str + "<a  id=\"first\" href=\"javascript:"+ajaxPlaceId+"goto('"
						+ 1 + "',"
						+ pagination.getCurrentPage() + ","
						+ pagination.getTotalPage() + ",'" + jsString(requestURI)
						+ "','" + jsString(url) + "'," + pagination.getPageSize()
						+ ",'" + jsString(this.pageContext.getRequest().getAttribute("searchSessionKey")) + "')\">首页</a>";
			}
			else {
				str =str + "<a  id=\"first\" href=\"#\">首页</a>";
			}
		}
		str = str+"</li>\n";
		return str;
	}
	
	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "/.-_:?=,;~+".indexOf(c) > -1) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the five characters that can end or alter an HTML attribute with entities;
	 * "a?x=1&y=2" becomes "a?x=1&amp;y=2". Null becomes "null" through String.valueOf.
	 */
	private static String htmlAttr(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns false for null, for blank text, and for the word null in any letter case after
	 * trimming. " NULL " therefore counts as empty, while "x" returns true.
	 */
	public static boolean isNotEmpty(String stringValue){
		if (stringValue == null || stringValue.trim().length() < 1 || stringValue.trim().equalsIgnoreCase("null")) {
            return false;
        }
        return true;
	}
	
	public Pagination getPagination() {
		return pagination;
	}

	/**
	 * A null value makes doStartTag output only the empty wrapper div.
	 */
	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
