package fr.valnoren.boot.spring.reflection;

import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

public final class SpringReflector
{
    public static boolean isProxy(final Object object)
    {
        return AopUtils.isAopProxy(object);
    }
    public static Object getProxyTarget(final Object object)
    {
        if (!isProxy(object)) {
            return object;
        }
        try {
            final TargetSource targetSource = ((Advised)object).getTargetSource();
            return targetSource.getTarget();
        }
        catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    private SpringReflector() {
    }
}
