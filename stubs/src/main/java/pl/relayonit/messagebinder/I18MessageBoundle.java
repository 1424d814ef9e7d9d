package pl.relayonit.messagebinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the in-house message binder (no registry serves it), written from its callers:
 * a message interface extends this and gives each method its text with {@link Message}.
 */
public interface I18MessageBoundle {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Message {
		String value();
	}
}
