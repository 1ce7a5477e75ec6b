package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.common.file.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Here the URL argument is a local file path, and items are read from JSON files.
 */
public class FileItemGetter implements ItemGetter {
	FileItemGetter() {}
	
	/**
	 * @param <T>
	 * @param Tclass
	 * @param URL    file path
	 * @throws IOException
	 */
	@Override
	public <T> T getItem(Class<T> Tclass, String URL) throws IOException {
		T tobj = null;
		// read the JSON file and map it to an object of the requested class
		ObjectMapper mapper = new ObjectMapper();
		// Jackson maps the file onto Tclass; with default settings, unknown JSON properties fail
		// the read.
		tobj = mapper.readValue(new File(URL), Tclass);
		return tobj;
	}

	@Override
	public void downloadFile(String URL, String zipfile) throws IOException {
		FileUtil.copyFiles(URL, zipfile);
	}

	@Override
	public <T> T postItem(Class<T> Tclass, String URL, Object request)
			throws IOException {
		// The request body is ignored and the same file is read as for a GET.
		return this.getItem(Tclass, URL);
	}

}
