// Stand-in for the skin-support library (skin.support.app.SkinCardViewInflater): the CardView family's inflater.
package skin.support.app

class SkinCardViewInflater : SkinLayoutInflater
