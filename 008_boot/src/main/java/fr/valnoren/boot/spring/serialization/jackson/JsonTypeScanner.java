/*
 * Finds classes that carry Jackson's JsonTypeInfo, either on themselves or through a superclass or
 * interface. The no-argument scan reads base packages from JsonTypeScan on configuration beans of
 * the application context, then merges the results of scanning each package. The one-package scan
 * runs Spring's classpath scanner with the hierarchy-aware filter below and loads each candidate
 * class. Under the provider's default candidate check, only concrete, independent classes are
 * returned.
 */
package fr.valnoren.boot.spring.serialization.jackson;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.valnoren.boot.bean.ApplicationContextHolder;
import fr.valnoren.boot.spring.ApplicationContext;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.filter.AbstractTypeHierarchyTraversingFilter;
import org.springframework.util.ClassUtils;

public class JsonTypeScanner {
	
	public Set<Class<?>> scan() {
        // A set merges duplicates from overlapping packages: scanning "a" and "a.b" returns a
        // class under a.b once.
        HashSet<Class<?>> types = new HashSet<>();

		for (String basePackage : findAnnotationBasePackages()) {
            types.addAll(scan(basePackage));
        }
                
        return types;
    }
	
	public Set<Class<?>> scan(@NonNull String basePackage) {

        ClassPathScanningCandidateComponentProvider provider
                = new ClassPathScanningCandidateComponentProvider(false);

        // Passing false disables the default component filters, so this include filter alone
        // selects candidates.
        provider.addIncludeFilter(new CustomAnnotationTypeFilter(JsonTypeInfo.class));

        return provider.findCandidateComponents(basePackage)
                .stream()
                .map(bd -> {
                    try {
                        // A class that cannot be loaded aborts the whole scan with an unchecked
                        // exception.
                        return Class.forName(bd.getBeanClassName());
                    } catch (ClassNotFoundException ex) {
                        throw new IllegalStateException(ex);
                    }
                })
                .collect(Collectors.toSet());
    }
	
	protected Set<String> findAnnotationBasePackages() {
		// Without a context no package is found, so scan() returns an empty set.
		if (!ApplicationContext.isAvailable()) {
			return Collections.emptySet();
		}
		
		// Configurations are looked at by name and type, so none is created here: the scan runs
		// while the ObjectMapper beans are built, when some configurations are still in creation.
		// findAnnotationOnBean also searches superclasses, so a subclassed configuration still
		// yields its packages.
		final var context = ApplicationContextHolder.getValue();
		// Configurations without JsonTypeScan give null and are dropped, and packages named by
		// several configurations are merged.
		return Stream.of(context.getBeanNamesForAnnotation(Configuration.class))
			.map(name -> context.findAnnotationOnBean(name, JsonTypeScan.class))
			.filter(Objects::nonNull)
			.flatMap(a -> Stream.of(a.basePackages()))
			.collect(Collectors.toSet());
	}

    /**
     * Implémentation de recherche de classe basée sur les annotations.
     *
     */
    private static class CustomAnnotationTypeFilter extends AbstractTypeHierarchyTraversingFilter {

        private final Class<? extends Annotation> annotationType;

        protected CustomAnnotationTypeFilter(Class<? extends Annotation> annotationType) {
            // Both flags make the parent call matchSuperClass and matchInterface, walking up the
            // hierarchy when matchSelf is false.
            super(true, true);
            this.annotationType = annotationType;
        }

        @Override
        protected boolean matchSelf(MetadataReader metadataReader) {
            AnnotationMetadata metadata = metadataReader.getAnnotationMetadata();
            // Checks only annotations declared directly on this class, by name, from class
            // metadata and without loading it.
            return metadata.hasAnnotation(this.annotationType.getName());
        }

        @Override
        protected Boolean matchSuperClass(String superClassName) {
            // True or false decides the match; null makes the parent read that superclass's
            // metadata and keep walking.
            return hasAnnotation(superClassName);
        }

        @Override
        protected Boolean matchInterface(String interfaceName) {
            return hasAnnotation(interfaceName);
        }

        protected Boolean hasAnnotation(String typeName) {
            // Object ends the walk with no match.
            if (Object.class.getName().equals(typeName)) {
                return false;
            } else if (typeName.startsWith("java")) {
                if (!this.annotationType.getName().startsWith("java")) {
                    // Standard Java types do not have non-standard annotations on them ->
                    // skip any load attempt
                    return false;
                }
                try {
                    // A load failure falls through to null, leaving the decision to the parent's
                    // metadata reading.
                    Class<?> clazz = ClassUtils.forName(typeName, getClass().getClassLoader());
                    return (clazz.getAnnotation(this.annotationType) != null);
                } catch (Exception ex) {
                    // Class not regularly loadable - can't determine a match that way.
                }
            }
            // Null means undetermined for non-java types, so their metadata is read instead of
            // loading the class.
            return null;
        }
    }	
}
