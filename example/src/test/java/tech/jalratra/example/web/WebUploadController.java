/*
 * Two upload routes that take a file under the savePath setting webTest.upload.savePath and echo
 * it back. small also sets a per-file size limit of 1 to exercise the limit check.
 */
package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.annotation.Upload;
import tech.jalratra.framework.kuafu.controller.request.param.UploadFile;
import tech.jalratra.framework.kuafu.view.View;

/**
 * Upload routes saving under the pattern of webTest.upload.savePath.
 */
@Controller("/w/upload")
public class WebUploadController {
    @Upload(savePath = "webTest.upload.savePath")
    public View save(UploadFile file, String note) {
        // note shows a plain field binding alongside the uploaded file.
        return View.json("file", file, "note", note);
    }

    /**
     * singleMaxSize 1 lets a test send a file over the limit.
     */
    @Upload(savePath = "webTest.upload.savePath", singleMaxSize = 1)
    public View small(UploadFile file) {
        return View.json("file", file);
    }
}
