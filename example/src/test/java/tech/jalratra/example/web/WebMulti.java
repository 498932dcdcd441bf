package tech.jalratra.example.web;

import tech.jalratra.framework.kuafu.bean.BeanMode;
import tech.jalratra.framework.kuafu.bean.annotation.Bean;

/**
 * A new instance for every lookup and injection.
 */
@Bean(mode = BeanMode.MULTITON)
public class WebMulti {
}
