/*
 * Reflection helpers that call controller methods with Spring-MVC-style argument injection.
 * getInjectableMethod takes the methods of a type that match a name or predicate and keeps the one
 * with the most parameters. It returns an InjectableMethod: caller arguments fill the leading
 * parameters, and each later parameter is resolved by its type. Model and RedirectAttributes come
 * from the caller, the request and response from the current WebContext, @ModelAttribute values
 * from the model, and anything else from Component lookup. getProxyTarget unwraps a Spring AOP
 * proxy to its target.
 */
package fr.valnoren.boot.mvc.reflection;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.reflection.DynamicReflector;
import fr.valnoren.boot.web.WebContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Optional;
import java.util.function.Predicate;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

public final class SpringMvcReflector {
  public static boolean isProxy(Object obj) {
    return AopUtils.isAopProxy(obj);
  }

  public static Object getProxyTarget(Object obj) {
    if (!isProxy(obj))
      return obj;

    try {
      // Unwraps a single proxy layer only; any failure from the target source becomes an
      // IllegalStateException.
      TargetSource targetSource = ((Advised) obj).getTargetSource();
      return targetSource.getTarget();
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  public static <T> InjectableMethod<T> getInjectableMethod(@NonNull Class<?> type, @NonNull String name) {
    return getInjectableMethod(type, method -> method.getName().equals(name));
  }

  public static <T> InjectableMethod<T> getInjectableMethod(@NonNull Class<?> type, @NonNull Predicate<Method> predicate) {
    // The comparator never returns 0, so on equal parameter counts the later method in stream
    // order wins; overloads with 1 and 3 parameters yield the 3-parameter one.
    Optional<Method> methodOption = DynamicReflector.methods(type, true, false)
        .filter(predicate)
        .max((m1, m2) -> m1.getParameterCount() > m2.getParameterCount() ? 1 : -1);

    // With no match, a no-op returning null is handed back instead of an error, so optional hooks
    // can be invoked unconditionally.
    if (methodOption.isEmpty())
      return (springModel, redirectAttributes, instance, args) -> null;

    final Method method = methodOption.get();
    method.setAccessible(true);
    final Parameter[] parameters = method.getParameters();

    return (springModel, redirectAttributes, instance, args) -> {
      var arguments = new Object[parameters.length];
      // Caller arguments fill the first positions; supplying more of them than the method has
      // parameters makes arraycopy throw.
      System.arraycopy(args, 0, arguments, 0, args.length);

      WebContext webContext = WebContext.get();

      for (var i = args.length; i < parameters.length; i++) {
        var parameter = parameters[i];
        var parameterType = parameter.getType();
        // RedirectAttributes extends Model, so any Model-typed parameter gets springModel unless
        // its type is a RedirectAttributes one.
        if (Model.class.isAssignableFrom(parameterType))
          arguments[i] = !RedirectAttributes.class.isAssignableFrom(parameterType) ? springModel : redirectAttributes;
        else if (HttpServletRequest.class.isAssignableFrom(parameterType))
          arguments[i] = webContext.getRequest().unwrap();
        else if (HttpServletResponse.class.isAssignableFrom(parameterType))
          arguments[i] = webContext.getResponse().unwrap();
        else {
          var modelAttribute = parameter.getAnnotation(ModelAttribute.class);
          if (modelAttribute != null) {
            // A non-empty name beats value; if both are empty, the uncapitalised simple type name
            // is used, e.g. "userForm" for UserForm.
            var modelName = !modelAttribute.name().isEmpty() ? modelAttribute.name() : modelAttribute.value();
            arguments[i] = springModel.getAttribute(!modelName.isEmpty() ? modelName : Strings.uncapitalize(parameter.getType().getSimpleName()));
          } else {
            var qualifierAttribute = parameter.getAnnotation(Qualifier.class);
            // A @Qualifier resolves the component by its name; otherwise it is looked up by the
            // parameter type.
            if (qualifierAttribute != null)
              arguments[i] = Component.get(qualifierAttribute.value());
            else
              arguments[i] = Component.get(parameter.getType());
          }
        }
      }

      try {
        return (T) method.invoke(instance, arguments);
      } catch (InvocationTargetException ex) {
        var cause = ex.getCause();
        // The method's own exception is rethrown unwrapped so callers see it directly; an Error
        // cause leaves the InvocationTargetException as it is.
        if (cause instanceof Exception)
          throw (Exception) cause;

        throw ex;
      }
    };
  }

  private SpringMvcReflector() {
  }

  @FunctionalInterface
  public interface InjectableMethod<T> {
    T invoke(Model springModel, RedirectAttributes redirectAttributes, Object instance, Object... args) throws Exception;
  }
}
