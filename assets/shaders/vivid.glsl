#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// The sprite's colour with its saturation raised by half.
void main() {
    vec4 colour = v_color * texture2D(u_texture, v_texCoords);
    float grey = dot(colour.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(mix(vec3(grey), colour.rgb, 1.5), 0.0, 1.0), colour.a);
}
