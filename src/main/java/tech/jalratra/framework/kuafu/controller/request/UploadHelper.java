/*
 * Parses multipart requests with Commons FileUpload, putting form fields and the paths of saved
 * uploads into a parameter map. One DiskFileItemFactory serves every request;
 * registerUploadCleaner gives it a FileCleaningTracker, stores that tracker in the ServletContext,
 * and adds a shutdown hook that tells the tracker to stop once pending deletions are done. Size
 * limits come from the current action's route, and blocked file suffixes from configuration read
 * once when the class loads. Each accepted file is moved into the servlet temp directory under a
 * randomised name, and that path becomes the parameter's value.
 */
package tech.jalratra.framework.kuafu.controller.request;

import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.RandomUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.context.ApplicationContext;
import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.shutdown.ShutdownRegistry;

/**
 * 文件上传辅助类
 *
 */
public class UploadHelper {
	/**
	 * Makes registration run at most once; closeUploadCleaner checks it so it does nothing if no
	 * tracker was registered.
	 */
	private static boolean hasRegisted = false;

	/**
	 * 注册上传临时文件的清理器，放到ServletContext属性中，
	 * 并在关闭时停止清理线程
	 */
	public static void registerUploadCleaner() {
		if(hasRegisted) {
			return;
		}
		// The tracker is kept under Commons FileUpload's attribute and handed to the factory, so
		// temporary upload files are deleted once unreferenced.
		FileCleaningTracker tracker = new FileCleaningTracker();
		ApplicationContext.getServletContext().setAttribute(FileCleanerCleanup.FILE_CLEANING_TRACKER_ATTRIBUTE, tracker);
		factory.setFileCleaningTracker(tracker);
		hasRegisted = true;
		ShutdownRegistry.register(() -> closeUploadCleaner());
	}
	
	/**
	 * 关闭时，让清理器在完成后退出
	 */
	public static void closeUploadCleaner() {
		if(hasRegisted) {
			((FileCleaningTracker) ApplicationContext.getServletContext().getAttribute(FileCleanerCleanup.FILE_CLEANING_TRACKER_ATTRIBUTE)).exitWhenFinished();
		}
	}
	
	/**
	 * 不允许上传的文件类型
	 */
	private static Set<String> notAllowSuffix = new HashSet<>();
	
    /**
     * 上传文件项工厂，较小的文件保留在内存中，较大的写入临时目录
     */
    private static final DiskFileItemFactory factory;

    static {
    	// Entries are lowercased so matching ignores case; checkIsAllowUpload compares the text
    	// from the last dot, dot included, so an entry must read like ".jsp" to block "Page.JSP".
    	String[] suffixs = AppConfig.getAsObject("system.run.request.upload.notAllowSuffix", String[].class);
		if (suffixs != null && suffixs.length > 0) {
			for(String suffix : suffixs) {
				notAllowSuffix.add(suffix.toLowerCase());
			}
		}
        factory = new DiskFileItemFactory();
    }

    /**
     * 获取上传的信息
     * @param requeset http请求
     * @param map 参数map
	 */
	public static void resolveMultipartParameters(HttpServletRequest requeset, Map<String, String[]> map) {
		ServletFileUpload upload = new ServletFileUpload(factory);
		// 限制单个文件的大小
		long singleMaxSize = ActionContext.getAction().getRoute().getSingleMaxSize();
		// Route limits are in Kb and scaled by 1000, e.g. singleMaxSize 500 gives a cap of 500,000
		// bytes per file.
		upload.setFileSizeMax(singleMaxSize * 1000L);
		// 设置上传内容总大小 
		long totalMaxSize = ActionContext.getAction().getRoute().getTotalMaxSize();
		upload.setSizeMax(totalMaxSize * 1000L);
		try {
			List<FileItem> items = upload.parseRequest(requeset);
			for(FileItem item : items) {
				String value;
				// Form fields are decoded as UTF-8; a file part's value is its saved path, or null
				// for an empty file.
				if(item.isFormField()) {
					value = item.getString("utf-8");
				} else {
					if(!checkIsAllowUpload(item.getName())) {
						// 验证文件类型是否可以上传
						throw new RuntimeException("不允许上传的文件类型");
					}
					value = getTempPath((DiskFileItem) item);
				}
				// Repeated field names accumulate: a second "photo" file is appended, giving an
				// array of two paths.
				String[] currentValue = map.get(item.getFieldName());
				if(currentValue == null) {
					map.put(item.getFieldName(), new String[] {value});
				} else {
					map.put(item.getFieldName(), ArrayUtil.append(currentValue, value));
				}	
			}
		} catch (FileUploadBase.FileSizeLimitExceededException e) {
			throw new RuntimeException("上传的单个文件不能超过" + singleMaxSize + "K");
		} catch (FileUploadBase.SizeLimitExceededException e) {
			throw new RuntimeException("单次请求内容超出" + totalMaxSize + "K大小限制");
		} catch (Exception e) {
			// Any other failure, the blocked-type exception above included, reaches the caller
			// wrapped in a new RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	private static boolean checkIsAllowUpload(String name) {
		// A name without a dot is allowed; for "a.tar.gz" only ".gz" is checked.
		int i = name.lastIndexOf(".");
		if(i == -1) {
			return true;
		}
		return !notAllowSuffix.contains(name.substring(i).toLowerCase());
	}
	
	/**
	 * 把上传的文件存到临时目录，并返回临时目录的路径
	 * @param item disk文件
	 * @return 文件临时目录
	 */
	private static String getTempPath(DiskFileItem item) {
		// A zero-byte item, such as a file input left empty, writes no file and yields null.
		if(item.getSize() == 0) {
			return null;
		}
		String randomPrefix = RandomUtil.randomString(4);
		// The servlet container's temp directory; the new name is random text, underscore,
		// dashless UUID, underscore, the same text, underscore, the client file name.
		File repository = (File) ApplicationContext.getServletContext().getAttribute("javax.servlet.context.tempdir");
		// 只取文件名部分，避免客户端传来的路径跳出临时目录
		String path = repository.toURI().getPath() 
				+ randomPrefix + "_" 
				+ UUID.fastUUID().toString(true) + "_" 
				+ randomPrefix + "_" 
				+ FilenameUtils.getName(item.getName());
		File newFile = new File(path);
		// In-memory items must be written out; items already on disk are moved, by rename where the
		// file system allows it, else by copy.
		if (item.isInMemory()) {
			try {
				item.write(newFile);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			// A disk-backed item without a store location cannot be moved, so the upload fails.
			File now = item.getStoreLocation();
			if(now == null) {
				throw new RuntimeException("无法保存上传文件到硬盘");
			}
			try {
				FileUtils.moveFile(now, newFile);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}	
		// The full path string is what the parameter map holds for this file.
		return path;
	}
	
}
