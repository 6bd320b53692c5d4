package interfaces;

import app.host.BindAttrsHolder;

/**
 * View roles by the names the screens use.
 */
public interface IView {

    /**
     * A view that carries bind attributes: the role of app.host.BindAttrsHolder, so a binder can
     * be built on it.
     */
    interface IBindAttrs extends BindAttrsHolder {
    }
}
