// Stand-in for the skin-support library (skin.support.design.app.SkinMaterialViewInflater): the design library family's inflater.
package skin.support.design.app

import skin.support.app.SkinLayoutInflater

class SkinMaterialViewInflater : SkinLayoutInflater
