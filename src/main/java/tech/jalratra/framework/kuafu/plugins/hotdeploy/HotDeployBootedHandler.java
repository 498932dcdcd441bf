/*
 * Runs once after boot and, when the system.run.hotdeploy setting is true, starts watching the
 * class output directories listed in rebel.xml. handle reads the flag and gets the directory list
 * from getJrebelClassPath. It then calls monitor for each directory that exists. Each monitor
 * polls its own directory and passes file events to a HotDeployListener built with that
 * directory's path.
 */
package tech.jalratra.framework.kuafu.plugins.hotdeploy;

import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.core.util.XmlUtil;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.boot.bootedhandler.IBootedHandler;
import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.log.LOGGER;

@Bean(remark = "启动后，根据配置文件中的system.run.hotdeploy判断是否开启热加载。")
public class HotDeployBootedHandler implements IBootedHandler {
    @Override
    public void handle() {
        Boolean enable = AppConfig.getAsBoolean("system.run.hotdeploy");
        // Objects.equals treats a missing (null) setting the same as false, so hot deploy stays
        // off unless the value is exactly true.
        if (Objects.equals(enable, true)) {
            LOGGER.infoTitle("启动热加载中，请确认已安装Jrebel插件、在该项目中启动Jrebel、以及通过Jrebel运行该项目。详细教程请参考(http://www.baidu.com)");
            List<String> classPaths = getJrebelClassPath();
            // Null means getJrebelClassPath has already logged why it failed, so nothing more is
            // reported here.
            if(classPaths==null){
                return;
            }
            if(classPaths.isEmpty()) {
                LOGGER.warn("热加载启动失败：rebel.xml中未配置classpath");
                return;
            }
            // A missing directory only skips itself: the return leaves this lambda call, and the
            // remaining paths are still monitored.
            classPaths.forEach(path -> {
                File file = new File(path);
                if (!file.exists()) {
                    LOGGER.warn("热加载启动失败：rebel.xml中配置的classpath【" + path + "】不存在，请检查。");
                    return;
                }
                monitor(file);
            });
        }
    }

    /**
     * Creates one observer and one monitor per directory, so each configured directory is polled
     * on its own every 800 ms.
     */
    private void monitor(File file) {
        //观察的文件夹为file(path)
        FileAlterationObserver observer = new FileAlterationObserver(file.getPath(), new FileFilter() {//过滤器，决定哪些文件夹或文件变动应该被通知
            @Override
            public boolean accept(File pathname) {
                // Accepting every path means all file and folder changes under the directory reach
                // the listener, not only class files.
                return true;
            }
        });
        // file.toURI().getPath() gives the directory as a URI path with forward slashes, ending in
        // a slash when the directory exists.
        observer.addListener(new HotDeployListener(file.toURI().getPath()));
        FileAlterationMonitor monitor = new FileAlterationMonitor(800, new FileAlterationObserver[]{observer});
        try {
            monitor.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOGGER.info("热加载启动：开始监听【{}】",file.getPath());
    }

    /**
     * Collects the name attribute of every dir element inside each classpath element under the
     * first application element of rebel.xml. It returns null after logging when the file is
     * absent or when walking the structure throws. It returns an empty list when there are no dir
     * entries.
     */
    private List<String> getJrebelClassPath() {
        URL jrebelConfig = ClassUtil.getClassLoader().getResource("rebel.xml");
        if (jrebelConfig == null) {
            LOGGER.warn("Jrebel的配置文件：rebel.xml未找到，开启热加载失败");
            return null;
        }
        LOGGER.debug("Jrebel的配置文件：rebel.xml已找到，尝试读取中...");
        // The decoded URL path only works when the resource is a plain file on disk.
        Document document = XmlUtil.readXML(new File(URLUtil.getDecodedPath(jrebelConfig)));
        NodeList nodes = document.getElementsByTagName("application");
        List<String> classPaths = new ArrayList<>();
        try {
            //获取rebel文件的根节点application下的子节点
            nodes = nodes.item(0).getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node item = nodes.item(i);
                //如果该节点是classpath
                if (item.getNodeName().equals("classpath")) {
                    //将对应的classpath中的dir依次遍历，取出所有需要监听的文件夹
                    NodeList childNodes = item.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        Node child = childNodes.item(j);
                        if (child.getNodeName().equals("dir")) {
                            // A dir element without a name attribute also throws here, so one such
                            // entry makes the whole lookup return null.
                            String path = child.getAttributes().getNamedItem("name").getNodeValue();
                            classPaths.add(path);
                        }
                    }
                }
            }
            return classPaths;
        } catch (Exception e) {
            LOGGER.error("热加载启动失败...",e);
        }
        return null;
    }
}
