package cn.com.tallelix.web.form;

import cn.com.tallelix.po.Options;

/**
 * 请求表单: the request's "options.*" fields bind to the options it holds.
 */
public class Form {

	private Options options = new Options();

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}
}
