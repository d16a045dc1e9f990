package com.obvavo.bodymovin.models.layers

import org.json.JSONObject

/** ty 3: draws nothing; a parent for other layers. */
class NullLayer(json: JSONObject = JSONObject()) : Layer(json)
