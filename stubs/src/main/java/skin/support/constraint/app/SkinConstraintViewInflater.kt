// Stand-in for the skin-support library (skin.support.constraint.app.SkinConstraintViewInflater): the ConstraintLayout family's inflater.
package skin.support.constraint.app

import skin.support.app.SkinLayoutInflater

class SkinConstraintViewInflater : SkinLayoutInflater
