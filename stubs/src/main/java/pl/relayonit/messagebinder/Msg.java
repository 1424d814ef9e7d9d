package pl.relayonit.messagebinder;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Stand-in for the in-house message binder (no registry serves it), written from its callers:
 * {@code create(X.class)} gives the generated class {@code XGenerated} where there is one, else
 * an instance whose methods return their {@code @Message} text, formatted with the arguments.
 */
public final class Msg {

	private Msg() {
	}

	public static <T extends I18MessageBoundle> T create(Class<T> bundle) {
		try {
			return bundle.cast(Class.forName(bundle.getName() + "Generated").getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			return bundle.cast(Proxy.newProxyInstance(bundle.getClassLoader(), new Class<?>[] { bundle },
					(proxy, method, args) -> {
						I18MessageBoundle.Message message = method.getAnnotation(I18MessageBoundle.Message.class);
						if (message == null) {
							return method.getName();
						}
						return args == null ? message.value() : MessageFormat.format(message.value(), args);
					}));
		}
	}
}
