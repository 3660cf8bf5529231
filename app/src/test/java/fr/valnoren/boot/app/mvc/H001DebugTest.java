package fr.valnoren.boot.app.mvc;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

@SpringBootTest
@ActiveProfiles("prod")
class H001DebugTest {
    @org.springframework.boot.test.context.TestConfiguration
    static class Bpp {
        @org.springframework.context.annotation.Bean
        org.springframework.web.servlet.config.annotation.WebMvcConfigurer h001Wmc() {
            return new org.springframework.web.servlet.config.annotation.WebMvcConfigurer() {
                public void configureMessageConverters(java.util.List<org.springframework.http.converter.HttpMessageConverter<?>> c) { System.out.println("CONFIGURE " + c.size() + " " + System.identityHashCode(c) + " " + c); }
                public void extendMessageConverters(java.util.List<org.springframework.http.converter.HttpMessageConverter<?>> c) { System.out.println("EXTEND " + c.size()+ " " + System.identityHashCode(c)); }
            };
        }
        @org.springframework.context.annotation.Bean
        static org.springframework.beans.factory.config.BeanPostProcessor h001Bpp() {
            return new org.springframework.beans.factory.config.BeanPostProcessor() {
                public Object postProcessAfterInitialization(Object bean, String name) {
                    if (bean instanceof RequestMappingHandlerAdapter a) {
                        System.out.println("AFTERINIT " + a.getMessageConverters().size());
                        a.setMessageConverters(new java.util.ArrayList<>(a.getMessageConverters()) {
                            public void clear() { new Exception("CLEARED").printStackTrace(System.out); super.clear(); }
                        });
                    }
                    return bean;
                }
            };
        }
    }
    @Autowired org.springframework.context.ApplicationContext ctx;
    @Test
    void debug() {
        System.out.println("ADAPTERS " + java.util.Arrays.toString(ctx.getBeanNamesForType(RequestMappingHandlerAdapter.class)));
        System.out.println("HMC " + java.util.Arrays.toString(ctx.getBeanNamesForType(org.springframework.boot.autoconfigure.http.HttpMessageConverters.class)));
        System.out.println("CONVBEANS " + java.util.Arrays.toString(ctx.getBeanNamesForType(org.springframework.http.converter.HttpMessageConverter.class)));
        System.out.println("WMC " + java.util.Arrays.toString(ctx.getBeanNamesForType(org.springframework.web.servlet.config.annotation.WebMvcConfigurer.class)));
        ctx.getBean(org.springframework.boot.autoconfigure.http.HttpMessageConverters.class).getConverters().forEach(c -> System.out.println("HMCC " + c.getClass()));
        ctx.getBean(RequestMappingHandlerAdapter.class).getMessageConverters().forEach(c -> System.out.println("RMC " + c.getClass()));
        var bd = ((org.springframework.context.ConfigurableApplicationContext) ctx).getBeanFactory().getBeanDefinition("requestMappingHandlerAdapter");
        System.out.println("BD " + bd.getResourceDescription() + " " + bd.getFactoryBeanName() + " " + bd.getFactoryMethodName() + " " + bd.getBeanClassName());
        System.out.println("WMCS " + java.util.Arrays.toString(ctx.getBeanNamesForType(org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport.class)));
    }
}
