/*
 * Wraps Spring objects in the framework's adapters and checks each translation: conversion
 * failures, message lookup, cache calls, environment parameters, proxy helpers and JSON subtype
 * scanning.
 */
package fr.valnoren.boot.spring;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import fr.valnoren.boot.convert.ConversionException;
import fr.valnoren.boot.data.cache.InMemoryDataCache;
import fr.valnoren.boot.spring.configuration.SpringParameterSourceAdapter;
import fr.valnoren.boot.spring.convert.ConversionServiceAdapter;
import fr.valnoren.boot.spring.convert.SpringDataCacheAdapter;
import fr.valnoren.boot.spring.i18n.MessageSourceAdapter;
import fr.valnoren.boot.spring.reflection.SpringReflection;
import fr.valnoren.boot.spring.scan.Shape;
import fr.valnoren.boot.spring.serialization.jackson.JsonTypeScanner;
import fr.valnoren.boot.spring.serialization.jackson.converter.ToStringConverter;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.cache.Cache;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.mock.env.MockEnvironment;

/**
 * S2: the adapters between Spring and the framework.
 */
class SpringAdaptersTest {

    @Test
    void conversionFailureBecomesConversionException() {
        final var adapter = new ConversionServiceAdapter(new DefaultConversionService());
        assertThat(adapter.convert("12", Integer.class)).isEqualTo(12);
        // The text x cannot become an Integer, and Spring's failure surfaces as the framework's
        // ConversionException.
        assertThatThrownBy(() -> adapter.convert("x", Integer.class)).isInstanceOf(ConversionException.class);
    }

    @Test
    void messageSourceMarksMissingCodes() {
        final var messages = new StaticMessageSource();
        messages.addMessage("a", Locale.FRENCH, "Hi {0}");
        final var adapter = new MessageSourceAdapter(messages);
        // The trailing argument fills {0}, so Hi {0} with X gives Hi X.
        assertThat(adapter.getMessage("a", "X")).isEqualTo("Hi X");
        // A missing code returns the code between ?? marks instead of throwing.
        assertThat(adapter.getMessage("zz")).isEqualTo("??zz??");
    }

    @Test
    void cacheLoadsPutsReplacesAndEvicts() {
        final Cache cache = new SpringDataCacheAdapter<>("c", new InMemoryDataCache<String>());
        // On a miss the loader's value is returned and stored; put then replaces it and evict
        // removes it, so get returns null.
        assertThat(cache.get("k", () -> "v")).isEqualTo("v");
        cache.put("k", "w");
        assertThat(cache.get("k", String.class)).isEqualTo("w");
        cache.evict("k");
        assertThat(cache.get("k")).isNull();
        // A loader that throws is reported as Spring's ValueRetrievalException.
        assertThatThrownBy(() -> cache.get("e", () -> { throw new Exception("no"); })).isInstanceOf(Cache.ValueRetrievalException.class);
    }

    @Test
    void parameterSourceConvertsEnvironmentValues() {
        final var source = new SpringParameterSourceAdapter(new MockEnvironment().withProperty("a", "5"));
        // The text 5 is converted to Integer; the missing key b falls back to the default 7.
        assertThat(source.getParameterValue("a", Integer.class, 0)).isEqualTo(5);
        assertThat(source.getParameterValue("b", Integer.class, 7)).isEqualTo(7);
    }

    @Test
    void proxyHelpersUnwrapAndDispatch() {
        final var target = new StringBuilder("t");
        final Object proxy = new ProxyFactory(target).getProxy();
        assertThat(SpringReflection.isProxy(proxy)).isTrue();
        // getProxyTarget unwraps a proxy to its target and returns a non-proxy object unchanged.
        assertThat(SpringReflection.getProxyTarget(proxy)).isSameAs(target);
        assertThat(SpringReflection.getProxyTarget(target)).isSameAs(target);

        // Only bc passes the length test, so toString is answered by that candidate.
        final CharSequence dispatcher = SpringReflection.newDispatcher(CharSequence.class, s -> s.length() > 1, List.of("a", "bc"));
        assertThat(dispatcher.toString()).isEqualTo("bc");
    }

    @Test
    void jsonTypeScanFindsConcreteSubtypes() {
        // The abstract Shape is skipped and only its concrete subtype Circle is found.
        assertThat(new JsonTypeScanner().scan("fr.valnoren.boot.spring.scan")).containsExactly(Shape.Circle.class);
        // Null converts to an empty result rather than to null.
        assertThat(new ToStringConverter().convert(null)).isEmpty();
    }
}
