// Stand-in for the skin-support library (skin.support.app.SkinLayoutInflater): the kind of the widget-family inflaters given to SkinCompatManager.addInflater.
package skin.support.app

interface SkinLayoutInflater
