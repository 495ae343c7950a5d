/*
 * kaw-jni.c - the native analyzer that JniManager loads as "kaw-jni".
 *
 * RequestManager sends every request of the build-design wizard (the T6hfbc screens) through
 * stringFromJNI as the JSON text that createQuery writes; kaw_analyze() answers it with the JSON
 * reply that getResponse reads. The commands are CHECK_BUILDING_LIMITS and, for the steps SSD,
 * DSA_DSD, STD and TTA_TTD, GET_MIN_MAX_<step> and GET_EXACT_<step>.
 *
 * The model: a configuration is 75 slots, 25 a land (lowlands, highlands, hoarfrost). Slots
 * holding 0 or 1 are free land; the castle and every building BUILDING_LIMITS does not list keep
 * their slots. The listed buildings of the four step types are placed anew, each between its
 * NMIN and NMAX copies, on the lands their build_land allows (1 lowlands, 2 highlands,
 * 3 lowlands or highlands, 4 hoarfrost), and a finished build fills every slot. Each step
 * chooses how many of each listed building of its own type, keeps what CONFIGURATION holds of
 * the other types, and must leave the free slots fillable by the later steps. A step's measure
 * and its feasibility split into a hoarfrost part and a lowland-and-highland part, which are
 * searched apart.
 *
 * The building catalogue comes with every request (DB), so nothing is kept between calls.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 75
#define PER_LAND 25
#define DIVISOR 50                      /* every stat and measure is a sum divided by 50 */
#define VALUE_CAP 1000000000000000LL    /* larger numbers in the request are read as this */
#define MAX_DEPTH 32                    /* deepest JSON nesting read */

enum { RC_OK = 0, RC_INFEASIBLE = 1, RC_UNKNOWN_COMMAND = 2, RC_NO_TARGET = 3, RC_MALFORMED = 4 };

/* ------------------------------------------------------------------------------------------ */
/* JSON reader: the whole request becomes a tree of nodes linked by index.                     */

enum { J_NULL, J_BOOL, J_NUM, J_STR, J_ARR, J_OBJ };

typedef struct {
    int type;
    const char *raw;        /* the value's text in the request */
    size_t raw_len;
    const char *str;        /* decoded text of a string */
    const char *key;        /* member name, for a member of an object */
    int first, next;        /* first child and next sibling, -1 for none */
} JNode;

typedef struct {
    const char *p;          /* read position */
    char *arena;            /* decoded strings, each ending in '\0' */
    size_t arena_used;
    JNode *nodes;
    int count, cap;
} JParser;

static void skip_ws(JParser *jp)
{
    while (*jp->p == ' ' || *jp->p == '\t' || *jp->p == '\n' || *jp->p == '\r')
        jp->p++;
}

static int hex_digit(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Reads a string literal at the read position into the arena; returns 0 if it is malformed. */
static int parse_string(JParser *jp, const char **out)
{
    char *dst = jp->arena + jp->arena_used;
    char *start = dst;
    const char *p = jp->p;

    if (*p != '"')
        return 0;
    p++;
    while (*p != '"') {
        unsigned char c = (unsigned char)*p;
        if (c < 0x20)
            return 0;                   /* also the end of the text */
        if (c != '\\') {
            *dst++ = (char)c;
            p++;
            continue;
        }
        p++;
        switch (*p) {
        case '"': *dst++ = '"'; break;
        case '\\': *dst++ = '\\'; break;
        case '/': *dst++ = '/'; break;
        case 'b': *dst++ = '\b'; break;
        case 'f': *dst++ = '\f'; break;
        case 'n': *dst++ = '\n'; break;
        case 'r': *dst++ = '\r'; break;
        case 't': *dst++ = '\t'; break;
        case 'u': {
            unsigned cp = 0;
            int i;
            for (i = 1; i <= 4; i++) {
                int h = hex_digit(p[i]);
                if (h < 0)
                    return 0;
                cp = cp * 16 + (unsigned)h;
            }
            p += 4;
            if (cp < 0x80) {
                *dst++ = (char)cp;
            } else if (cp < 0x800) {
                *dst++ = (char)(0xC0 | (cp >> 6));
                *dst++ = (char)(0x80 | (cp & 0x3F));
            } else {
                *dst++ = (char)(0xE0 | (cp >> 12));
                *dst++ = (char)(0x80 | ((cp >> 6) & 0x3F));
                *dst++ = (char)(0x80 | (cp & 0x3F));
            }
            break;
        }
        default:
            return 0;
        }
        p++;
    }
    *dst++ = '\0';
    jp->arena_used += (size_t)(dst - start);
    jp->p = p + 1;
    *out = start;
    return 1;
}

static int new_node(JParser *jp)
{
    JNode *n;

    if (jp->count == jp->cap) {
        int cap = jp->cap ? jp->cap * 2 : 256;
        JNode *grown = realloc(jp->nodes, (size_t)cap * sizeof *grown);
        if (grown == NULL)
            return -1;
        jp->nodes = grown;
        jp->cap = cap;
    }
    n = &jp->nodes[jp->count];
    memset(n, 0, sizeof *n);
    n->first = n->next = -1;
    return jp->count++;
}

static int is_digit(char c)
{
    return c >= '0' && c <= '9';
}

/* Reads one value at the read position; returns its node index, or -1 if it is malformed. */
static int parse_value(JParser *jp, int depth)
{
    int n;

    skip_ws(jp);
    if (depth > MAX_DEPTH || (n = new_node(jp)) < 0)
        return -1;
    jp->nodes[n].raw = jp->p;

    if (*jp->p == '{' || *jp->p == '[') {
        int is_obj = *jp->p == '{';
        char close = is_obj ? '}' : ']';
        int last = -1;

        jp->nodes[n].type = is_obj ? J_OBJ : J_ARR;
        jp->p++;
        skip_ws(jp);
        if (*jp->p == close) {
            jp->p++;
        } else {
            for (;;) {
                const char *key = NULL;
                int child;

                if (is_obj) {
                    skip_ws(jp);
                    if (!parse_string(jp, &key))
                        return -1;
                    skip_ws(jp);
                    if (*jp->p != ':')
                        return -1;
                    jp->p++;
                }
                if ((child = parse_value(jp, depth + 1)) < 0)
                    return -1;
                jp->nodes[child].key = key;
                if (last < 0)
                    jp->nodes[n].first = child;
                else
                    jp->nodes[last].next = child;
                last = child;
                skip_ws(jp);
                if (*jp->p == ',') {
                    jp->p++;
                } else if (*jp->p == close) {
                    jp->p++;
                    break;
                } else {
                    return -1;
                }
            }
        }
    } else if (*jp->p == '"') {
        const char *s;
        if (!parse_string(jp, &s))
            return -1;
        jp->nodes[n].type = J_STR;
        jp->nodes[n].str = s;
    } else if (strncmp(jp->p, "true", 4) == 0 || strncmp(jp->p, "null", 4) == 0) {
        jp->nodes[n].type = *jp->p == 't' ? J_BOOL : J_NULL;
        jp->p += 4;
    } else if (strncmp(jp->p, "false", 5) == 0) {
        jp->nodes[n].type = J_BOOL;
        jp->p += 5;
    } else {
        const char *p = jp->p;
        if (*p == '-')
            p++;
        if (!is_digit(*p))
            return -1;
        while (is_digit(*p))
            p++;
        if (*p == '.') {
            p++;
            if (!is_digit(*p))
                return -1;
            while (is_digit(*p))
                p++;
        }
        if (*p == 'e' || *p == 'E') {
            p++;
            if (*p == '+' || *p == '-')
                p++;
            if (!is_digit(*p))
                return -1;
            while (is_digit(*p))
                p++;
        }
        jp->nodes[n].type = J_NUM;
        jp->p = p;
    }
    jp->nodes[n].raw_len = (size_t)(jp->p - jp->nodes[n].raw);
    return n;
}

/* Parses the whole text; returns the root node, or -1 if the text is not one JSON value. */
static int json_parse(JParser *jp, const char *text)
{
    int root;

    memset(jp, 0, sizeof *jp);
    jp->p = text;
    jp->arena = malloc(strlen(text) + 1);  /* decoded strings never outgrow their literals */
    if (jp->arena == NULL)
        return -1;
    root = parse_value(jp, 0);
    skip_ws(jp);
    return (root >= 0 && *jp->p == '\0') ? root : -1;
}

static void json_free(JParser *jp)
{
    free(jp->arena);
    free(jp->nodes);
}

/* The first member of object obj named key, or -1. */
static int json_member(const JParser *jp, int obj, const char *key)
{
    int c;

    if (obj < 0 || jp->nodes[obj].type != J_OBJ)
        return -1;
    for (c = jp->nodes[obj].first; c >= 0; c = jp->nodes[c].next)
        if (strcmp(jp->nodes[c].key, key) == 0)
            return c;
    return -1;
}

/* Reads n characters that must all be digits (at least one); larger values read as VALUE_CAP. */
static int parse_digits(const char *s, size_t n, int64_t *out)
{
    int64_t v = 0;
    size_t i;

    if (n == 0)
        return 0;
    for (i = 0; i < n; i++) {
        if (!is_digit(s[i]))
            return 0;
        v = v * 10 + (s[i] - '0');
        if (v > VALUE_CAP)
            v = VALUE_CAP;
    }
    *out = v;
    return 1;
}

/* A whole non-negative number, written either as a JSON number or as a string of digits. */
static int json_int(const JParser *jp, int node, int64_t *out)
{
    const JNode *n;

    if (node < 0)
        return 0;
    n = &jp->nodes[node];
    if (n->type == J_STR)
        return parse_digits(n->str, strlen(n->str), out);
    if (n->type == J_NUM)
        return parse_digits(n->raw, n->raw_len, out);
    return 0;
}

/* ------------------------------------------------------------------------------------------ */
/* The model: the catalogue, the configuration and the building limits of one request.         */

enum { V_TA, V_TD, V_SA, V_SD, V_STD, V_SSD, V_DSA, NV };

static const char *const value_key[NV] = {
    "troops_atk", "troops_def", "spy_atk", "spy_def", "sta_troops_def", "sta_spy_def",
    "dyn_spy_atk"
};

/* The wizard's steps in order: the building type each places and what its target measures. */
#define NSTEPS 4
static const char *const step_name[NSTEPS] = { "SSD", "DSA_DSD", "STD", "TTA_TTD" };
static const int step_type[NSTEPS] = { 5, 3, 4, 2 };
static const int step_measure[NSTEPS][2] = {
    { V_SSD, V_SSD }, { V_DSA, V_DSA }, { V_STD, V_STD }, { V_TA, V_TD }
};

typedef struct {
    int id;
    int land;               /* build_land */
    int type;               /* building_type */
    int64_t v[NV];
} Building;

typedef struct {
    int b;                  /* catalogue index */
    int nmin, nmax;
    int placed;             /* placed anew by the analyzer rather than kept in its slot */
    int held;               /* copies CONFIGURATION holds */
    int lo, hi;             /* counts allowed in this call */
    int own;                /* chosen by this call's step */
} Limit;

typedef struct {
    Building *cat;
    int ncat;
    Limit *lim;
    int nlim;
    int slot[SLOTS];        /* catalogue index of each slot of CONFIGURATION */
    int keep[SLOTS];        /* the slot keeps its building */
    int nfree[3];           /* free slots of the lowlands, highlands and hoarfrost */
    int64_t kept[NV];       /* sums over the slots that keep their building */
    int clo[5], chi[5];     /* by build_land, sums of the lo / hi of the counts not chosen */
} Model;

static int find_building(const Model *md, int64_t id)
{
    int i;

    for (i = 0; i < md->ncat; i++)
        if (md->cat[i].id == id)
            return i;
    return -1;
}

static int step_of_type(int type)
{
    int s;

    for (s = 0; s < NSTEPS; s++)
        if (step_type[s] == type)
            return s;
    return -1;
}

static void model_free(Model *md)
{
    free(md->cat);
    free(md->lim);
}

/* Reads DB, CONFIGURATION and BUILDING_LIMITS; returns 0 if any of them is malformed. */
static int model_load(Model *md, const JParser *jp, int root)
{
    int db = json_member(jp, root, "DB");
    int cfg = json_member(jp, root, "CONFIGURATION");
    int lims = json_member(jp, root, "BUILDING_LIMITS");
    const char *p;
    int c, i, n;

    memset(md, 0, sizeof *md);
    if (db < 0 || jp->nodes[db].type != J_ARR || cfg < 0 || jp->nodes[cfg].type != J_STR
        || lims < 0 || jp->nodes[lims].type != J_ARR)
        return 0;

    /* the catalogue; "<null>" and anything else that is not a number reads as 0 */
    for (n = 0, c = jp->nodes[db].first; c >= 0; c = jp->nodes[c].next)
        n++;
    md->cat = calloc((size_t)n + 1, sizeof *md->cat);
    if (md->cat == NULL)
        return 0;
    for (c = jp->nodes[db].first; c >= 0; c = jp->nodes[c].next) {
        Building *b = &md->cat[md->ncat++];
        int64_t v;
        int k;

        if (jp->nodes[c].type != J_OBJ || !json_int(jp, json_member(jp, c, "id"), &v)
            || v > INT32_MAX)
            return 0;
        b->id = (int)v;
        b->land = (json_int(jp, json_member(jp, c, "build_land"), &v) && v <= 4) ? (int)v : 0;
        b->type = (json_int(jp, json_member(jp, c, "building_type"), &v) && v <= 5) ? (int)v : 0;
        for (k = 0; k < NV; k++)
            b->v[k] = json_int(jp, json_member(jp, c, value_key[k]), &v) ? v : 0;
    }

    /* the building limits, in their order */
    for (n = 0, c = jp->nodes[lims].first; c >= 0; c = jp->nodes[c].next)
        n++;
    md->lim = calloc((size_t)n + 1, sizeof *md->lim);
    if (md->lim == NULL)
        return 0;
    for (c = jp->nodes[lims].first; c >= 0; c = jp->nodes[c].next) {
        Limit *t = &md->lim[md->nlim];
        const Building *b;
        int64_t id, nmin, nmax;

        if (!json_int(jp, json_member(jp, c, "ID"), &id)
            || !json_int(jp, json_member(jp, c, "NMIN"), &nmin)
            || !json_int(jp, json_member(jp, c, "NMAX"), &nmax)
            || (t->b = find_building(md, id)) < 0)
            return 0;
        for (i = 0; i < md->nlim; i++)
            if (md->lim[i].b == t->b)
                return 0;               /* a building listed twice */
        t->nmin = nmin > SLOTS ? SLOTS + 1 : (int)nmin;
        t->nmax = nmax > SLOTS ? SLOTS : (int)nmax;
        b = &md->cat[t->b];
        t->placed = step_of_type(b->type) >= 0 && b->land >= 1 && b->land <= 4;
        md->nlim++;
    }

    /* the configuration: 75 ids joined by ';', with or without a last ';' */
    p = jp->nodes[cfg].str;
    for (i = 0; i < SLOTS; i++) {
        size_t len = strcspn(p, ";");
        int64_t id;
        int l;

        if (!parse_digits(p, len, &id) || (md->slot[i] = find_building(md, id)) < 0)
            return 0;
        p += len;
        if (*p == ';')
            p++;
        else if (i < SLOTS - 1)
            return 0;

        md->keep[i] = 1;
        if (id == 0 || id == 1) {
            md->keep[i] = 0;
        } else {
            for (l = 0; l < md->nlim; l++) {
                if (md->lim[l].b == md->slot[i]) {
                    md->lim[l].held++;
                    md->keep[i] = !md->lim[l].placed;
                    break;
                }
            }
        }
        if (md->keep[i]) {
            int k;
            for (k = 0; k < NV; k++)
                md->kept[k] += md->cat[md->slot[i]].v[k];
        } else {
            md->nfree[i / PER_LAND]++;
        }
    }
    return *p == '\0';
}

/*
 * Sets each listed building's allowed counts for a step (step -1: CHECK_BUILDING_LIMITS, where
 * every placed building ranges over its limits) and sums those not chosen by land class.
 * Returns 0 when the limits already rule out every finished build.
 */
static int set_ranges(Model *md, int step)
{
    int l;

    memset(md->clo, 0, sizeof md->clo);
    memset(md->chi, 0, sizeof md->chi);
    for (l = 0; l < md->nlim; l++) {
        Limit *t = &md->lim[l];
        int s = step_of_type(md->cat[t->b].type);

        t->own = 0;
        if (!t->placed) {                       /* the castle: kept where it is */
            if (t->held < t->nmin || t->held > t->nmax)
                return 0;
            continue;
        }
        if (step < 0) {
            t->lo = t->nmin;
            t->hi = t->nmax;
        } else if (s < step) {                  /* placed by an earlier step */
            t->lo = t->hi = t->held;
            if (t->held < t->nmin || t->held > t->nmax)
                return 0;
        } else if (s == step) {                 /* chosen anew by this step */
            t->own = 1;
            t->lo = t->nmin;
            t->hi = t->nmax;
        } else {                                /* kept, and later steps may add to it */
            t->lo = t->held > t->nmin ? t->held : t->nmin;
            t->hi = t->nmax;
        }
        if (t->lo > t->hi)
            return 0;
        if (!t->own) {
            md->clo[md->cat[t->b].land] += t->lo;
            md->chi[md->cat[t->b].land] += t->hi;
        }
    }
    return 1;
}

/*
 * Can the lowlands and highlands be filled, given the step's own counts by land class (a lowland
 * only, b highland only, c either) and the ranges of the rest?
 */
static int lh_ok(const Model *md, int a, int b, int c)
{
    int L = md->nfree[0], H = md->nfree[1];
    int alo = md->clo[1] + a, ahi = md->chi[1] + a;
    int blo = md->clo[2] + b, bhi = md->chi[2] + b;
    int clo = md->clo[3] + c, chi = md->chi[3] + c;

    return alo <= L && blo <= H && alo + blo + clo <= L + H
        && (ahi < L ? ahi : L) + (bhi < H ? bhi : H) + chi >= L + H;
}

/* Can the hoarfrost be filled, given the step's own hoarfrost count d? */
static int f_ok(const Model *md, int d)
{
    return md->clo[4] + d <= md->nfree[2] && md->nfree[2] <= md->chi[4] + d;
}

/* ------------------------------------------------------------------------------------------ */
/* The search over one part (hoarfrost, or lowlands and highlands) of a step's choices.        */

typedef struct {
    const Model *md;
    int hoar;               /* 1: the hoarfrost part; 0: the lowland-and-highland part */
    int n;                  /* the step's own buildings in this part */
    int *own;               /* their BUILDING_LIMITS indices, in that order */
    int *x;                 /* the counts being tried */
    int *sufmin, *sufmax;   /* sums of lo / hi of own[j..n-1] */
    int tlo, thi;           /* the allowed total of the part's own counts */
    int mv[2];              /* the catalogue fields of measures 1 and 2 */
    long found;             /* allowed combinations */
    int64_t min[2], max[2]; /* their lowest and highest measure sums */

    /* hoarfrost part: every allowed combination, in enumeration order */
    int *list_x;
    int64_t *list_sum;      /* two sums per combination */
    long list_cap;

    /* lowland-and-highland part of an exact request */
    int exact;
    int ti;                 /* which measure the target is for */
    int64_t target, base;   /* the target, and the measure sum of everything else fixed */
    const int64_t *fsorted; /* the hoarfrost part's sums of that measure, ascending */
    long nf;
    int have_best;
    int64_t best_dist, best_m, best_k;
    int *best_x;
} Search;

static int search_init(Search *s, const Model *md, int hoar, const int mv[2])
{
    int l, j;

    memset(s, 0, sizeof *s);
    s->md = md;
    s->hoar = hoar;
    s->mv[0] = mv[0];
    s->mv[1] = mv[1];
    s->own = malloc(((size_t)md->nlim + 1) * sizeof *s->own);
    s->x = malloc(((size_t)md->nlim + 1) * sizeof *s->x);
    s->best_x = malloc(((size_t)md->nlim + 1) * sizeof *s->best_x);
    s->sufmin = malloc(((size_t)md->nlim + 2) * sizeof *s->sufmin);
    s->sufmax = malloc(((size_t)md->nlim + 2) * sizeof *s->sufmax);
    if (!s->own || !s->x || !s->best_x || !s->sufmin || !s->sufmax)
        return 0;
    for (l = 0; l < md->nlim; l++)
        if (md->lim[l].own && (md->cat[md->lim[l].b].land == 4) == hoar)
            s->own[s->n++] = l;
    s->sufmin[s->n] = s->sufmax[s->n] = 0;
    for (j = s->n - 1; j >= 0; j--) {
        s->sufmin[j] = s->sufmin[j + 1] + md->lim[s->own[j]].lo;
        s->sufmax[j] = s->sufmax[j + 1] + md->lim[s->own[j]].hi;
    }
    if (hoar) {
        s->tlo = md->nfree[2] - md->chi[4];
        s->thi = md->nfree[2] - md->clo[4];
    } else {
        s->tlo = md->nfree[0] + md->nfree[1] - (md->chi[1] + md->chi[2] + md->chi[3]);
        s->thi = md->nfree[0] + md->nfree[1] - (md->clo[1] + md->clo[2] + md->clo[3]);
    }
    return 1;
}

static void search_free(Search *s)
{
    free(s->own);
    free(s->x);
    free(s->best_x);
    free(s->sufmin);
    free(s->sufmax);
    free(s->list_x);
    free(s->list_sum);
}

/* Weighs a hoarfrost sum f against the best so far: nearest the target, then lower measure. */
static void consider(Search *s, int64_t k, int64_t f)
{
    int64_t m = (k + f) / DIVISOR;
    int64_t dist = m > s->target ? m - s->target : s->target - m;

    if (!s->have_best || dist < s->best_dist || (dist == s->best_dist && m < s->best_m)) {
        s->have_best = 1;
        s->best_dist = dist;
        s->best_m = m;
        s->best_k = k;
        memcpy(s->best_x, s->x, (size_t)s->n * sizeof *s->x);
    }
}

/* One complete combination of the part's own counts; returns 0 when out of memory. */
static int leaf(Search *s, int total, int a, int b, int64_t m1, int64_t m2)
{
    if (s->hoar ? !f_ok(s->md, total) : !lh_ok(s->md, a, b, total - a - b))
        return 1;
    if (s->found == 0 || m1 < s->min[0]) s->min[0] = m1;
    if (s->found == 0 || m1 > s->max[0]) s->max[0] = m1;
    if (s->found == 0 || m2 < s->min[1]) s->min[1] = m2;
    if (s->found == 0 || m2 > s->max[1]) s->max[1] = m2;

    if (s->hoar) {
        if (s->found == s->list_cap) {
            long cap = s->list_cap ? s->list_cap * 2 : 64;
            int *lx = realloc(s->list_x, (size_t)cap * ((size_t)s->n + 1) * sizeof *lx);
            int64_t *ls;
            if (lx == NULL)
                return 0;
            s->list_x = lx;
            ls = realloc(s->list_sum, (size_t)cap * 2 * sizeof *ls);
            if (ls == NULL)
                return 0;
            s->list_sum = ls;
            s->list_cap = cap;
        }
        memcpy(s->list_x + s->found * s->n, s->x, (size_t)s->n * sizeof *s->x);
        s->list_sum[2 * s->found] = m1;
        s->list_sum[2 * s->found + 1] = m2;
    } else if (s->exact) {
        /* the smallest hoarfrost sum reaching the target, and the largest one below it */
        int64_t k = s->base + (s->ti ? m2 : m1);
        int64_t goal = s->target * DIVISOR - k;
        long lo = 0, hi = s->nf;
        while (lo < hi) {
            long mid = lo + (hi - lo) / 2;
            if (s->fsorted[mid] < goal)
                lo = mid + 1;
            else
                hi = mid;
        }
        if (lo < s->nf)
            consider(s, k, s->fsorted[lo]);
        if (lo > 0)
            consider(s, k, s->fsorted[lo - 1]);
    }
    s->found++;
    return 1;
}

/*
 * Tries every count of own building j and those after it, in BUILDING_LIMITS order with counts
 * ascending, keeping the total within tlo..thi and each land-bound class within its land.
 */
static int search(Search *s, int j, int total, int a, int b, int64_t m1, int64_t m2)
{
    const Model *md = s->md;
    const Limit *t;
    const Building *bd;
    int lo, hi, c;

    if (j == s->n)
        return leaf(s, total, a, b, m1, m2);
    t = &md->lim[s->own[j]];
    bd = &md->cat[t->b];
    lo = s->tlo - total - s->sufmax[j + 1];
    hi = s->thi - total - s->sufmin[j + 1];
    if (lo < t->lo) lo = t->lo;
    if (hi > t->hi) hi = t->hi;
    if (bd->land == 1 && hi > md->nfree[0] - md->clo[1] - a) hi = md->nfree[0] - md->clo[1] - a;
    if (bd->land == 2 && hi > md->nfree[1] - md->clo[2] - b) hi = md->nfree[1] - md->clo[2] - b;
    for (c = lo; c <= hi; c++) {
        s->x[j] = c;
        if (!search(s, j + 1, total + c, a + (bd->land == 1 ? c : 0), b + (bd->land == 2 ? c : 0),
                    m1 + c * bd->v[s->mv[0]], m2 + c * bd->v[s->mv[1]]))
            return 0;
    }
    return 1;
}

static int cmp_int64(const void *pa, const void *pb)
{
    int64_t a = *(const int64_t *)pa, b = *(const int64_t *)pb;
    return (a > b) - (a < b);
}

/* ------------------------------------------------------------------------------------------ */
/* Layout and stats.                                                                           */

/*
 * Lays the placed buildings out around the kept slots, in BUILDING_LIMITS order, count[l] copies
 * of each: build_land 3 into the first free lowland slot (while the lowland-only buildings still
 * to come leave room), else the first free highland one; 1 lowlands, 2 highlands, 4 hoarfrost.
 * Free slots hold -1 (id 0). Returns 0 if a building finds no slot.
 */
static int lay_out(const Model *md, const int *count, int *out)
{
    int nfree[3] = { 0, 0, 0 };
    int rest1 = 0;
    int i, l, k;

    for (i = 0; i < SLOTS; i++) {
        out[i] = md->keep[i] ? md->slot[i] : -1;
        if (!md->keep[i])
            nfree[i / PER_LAND]++;
    }
    for (l = 0; l < md->nlim; l++)
        if (md->lim[l].placed && md->cat[md->lim[l].b].land == 1)
            rest1 += count[l];
    for (l = 0; l < md->nlim; l++) {
        int land = md->cat[md->lim[l].b].land;
        if (!md->lim[l].placed)
            continue;
        for (k = 0; k < count[l]; k++) {
            int to = land == 1 ? 0 : land == 2 ? 1 : land == 4 ? 2 : (nfree[0] > rest1 ? 0 : 1);
            for (i = to * PER_LAND; i < (to + 1) * PER_LAND && out[i] >= 0; i++)
                ;
            if (i == (to + 1) * PER_LAND)
                return 0;
            out[i] = md->lim[l].b;
            nfree[to]--;
            if (land == 1)
                rest1--;
        }
    }
    return 1;
}

/* "tta,ttd,tsa,tsd,std,ssd" of the slots (catalogue indices, -1 for an empty slot). */
static void stats_text(const Model *md, const int *slots, char *out, size_t size)
{
    static const int field[6] = { V_TA, V_TD, V_SA, V_SD, V_STD, V_SSD };
    int64_t sum[6] = { 0, 0, 0, 0, 0, 0 };
    int i, k;

    for (i = 0; i < SLOTS; i++)
        if (slots[i] >= 0)
            for (k = 0; k < 6; k++)
                sum[k] += md->cat[slots[i]].v[field[k]];
    snprintf(out, size, "%lld,%lld,%lld,%lld,%lld,%lld",
             (long long)(sum[0] / DIVISOR), (long long)(sum[1] / DIVISOR),
             (long long)(sum[2] / DIVISOR), (long long)(sum[3] / DIVISOR),
             (long long)(sum[4] / DIVISOR), (long long)(sum[5] / DIVISOR));
}

/* ------------------------------------------------------------------------------------------ */
/* The reply.                                                                                  */

typedef struct {
    char *buf;
    size_t len, cap;
    int failed;
} Text;

static void text_add(Text *t, const char *s, size_t n)
{
    if (t->failed)
        return;
    if (t->len + n + 1 > t->cap) {
        size_t cap = t->cap ? t->cap : 1024;
        char *grown;
        while (t->len + n + 1 > cap)
            cap *= 2;
        grown = realloc(t->buf, cap);
        if (grown == NULL) {
            t->failed = 1;
            return;
        }
        t->buf = grown;
        t->cap = cap;
    }
    memcpy(t->buf + t->len, s, n);
    t->len += n;
    t->buf[t->len] = '\0';
}

static void text_addf(Text *t, const char *fmt, ...)
{
    char small[128];
    va_list ap;
    int n;

    va_start(ap, fmt);
    n = vsnprintf(small, sizeof small, fmt, ap);
    va_end(ap);
    if (n > 0)
        text_add(t, small, (size_t)n < sizeof small ? (size_t)n : sizeof small - 1);
}

/* Adds "key":"s" with s escaped as a JSON string, after a comma unless it is the first member. */
static void text_add_member(Text *t, const char *key, const char *s, size_t n)
{
    size_t i;

    text_addf(t, "%s\"%s\":\"", t->len > 1 ? "," : "", key);
    for (i = 0; i < n; i++) {
        unsigned char c = (unsigned char)s[i];
        if (c == '"' || c == '\\')
            text_addf(t, "\\%c", c);
        else if (c < 0x20)
            text_addf(t, "\\u%04x", c);
        else
            text_add(t, s + i, 1);
    }
    text_add(t, "\"", 1);
}

typedef struct {
    int code;
    const char *message;
    const char *configuration;  /* the reply's configuration text */
    char stats[160];
    int n_minmax;               /* 0, 1 (MIN_1, MAX_1) or 2 (also MIN_2, MAX_2) */
    int64_t min[2], max[2];
} Answer;

/* ------------------------------------------------------------------------------------------ */
/* The commands.                                                                               */

/* Sets *target to TARGET_1 (which 0) or TARGET_2 (which 1); returns 0 if it is not set. */
static int read_target(const JParser *jp, int root, int which, int64_t *target)
{
    int node = json_member(jp, root, which ? "TARGET_2" : "TARGET_1");
    return json_int(jp, node, target);
}

/*
 * GET_MIN_MAX_<step> (exact 0) or GET_EXACT_<step> (exact 1): searches the step's allowed
 * choices, the lowland-and-highland part and the hoarfrost part apart, and fills the answer.
 * layout receives the exact choice's configuration text.
 */
static void run_step(Model *md, const JParser *jp, int root, int step, int exact, Answer *ans,
                     char *layout)
{
    Search lh, fh;
    int64_t fixed[2] = { 0, 0 };
    int64_t *fsorted = NULL;
    int64_t target = 0;
    int *count = NULL, *slots = NULL;
    int ti = 0, l, m;

    memset(&lh, 0, sizeof lh);
    memset(&fh, 0, sizeof fh);
    ans->code = RC_INFEASIBLE;
    ans->message = "No allowed choice for this step within the building limits.";

    if (exact) {
        if (read_target(jp, root, 0, &target)) {
            ti = 0;
        } else if (step == NSTEPS - 1 && read_target(jp, root, 1, &target)) {
            ti = 1;
        } else {
            ans->code = RC_NO_TARGET;
            ans->message = "No target was given.";
            return;
        }
    }
    if (!set_ranges(md, step))
        return;

    /* the measure sums of everything this step does not choose */
    for (m = 0; m < 2; m++) {
        int v = step_measure[step][m];
        fixed[m] = md->kept[v];
        for (l = 0; l < md->nlim; l++)
            if (md->lim[l].placed && !md->lim[l].own)
                fixed[m] += (int64_t)md->lim[l].held * md->cat[md->lim[l].b].v[v];
    }

    if (!search_init(&lh, md, 0, step_measure[step]) || !search_init(&fh, md, 1, step_measure[step]))
        goto out_of_memory;
    if (!search(&fh, 0, 0, 0, 0, 0, 0))
        goto out_of_memory;
    if (exact && fh.found > 0) {
        long i;
        fsorted = malloc((size_t)fh.found * sizeof *fsorted);
        if (fsorted == NULL)
            goto out_of_memory;
        for (i = 0; i < fh.found; i++)
            fsorted[i] = fh.list_sum[2 * i + ti];
        qsort(fsorted, (size_t)fh.found, sizeof *fsorted, cmp_int64);
        lh.exact = 1;
        lh.ti = ti;
        lh.target = target;
        lh.base = fixed[ti];
        lh.fsorted = fsorted;
        lh.nf = fh.found;
    }
    if (fh.found > 0 && !search(&lh, 0, 0, 0, 0, 0, 0))
        goto out_of_memory;
    if (fh.found == 0 || lh.found == 0)
        goto done;

    if (!exact) {
        ans->n_minmax = step == NSTEPS - 1 ? 2 : 1;
        for (m = 0; m < 2; m++) {
            ans->min[m] = (fixed[m] + lh.min[m] + fh.min[m]) / DIVISOR;
            ans->max[m] = (fixed[m] + lh.max[m] + fh.max[m]) / DIVISOR;
        }
        ans->code = RC_OK;
        ans->message = "The range of this step was computed.";
        goto done;
    }

    /* the exact choice: its hoarfrost part is the first in enumeration order of the best measure */
    count = malloc(((size_t)md->nlim + 1) * sizeof *count);
    slots = malloc(SLOTS * sizeof *slots);
    if (count == NULL || slots == NULL)
        goto out_of_memory;
    for (l = 0; l < md->nlim; l++)
        count[l] = md->lim[l].held;
    for (m = 0; m < lh.n; m++)
        count[lh.own[m]] = lh.best_x[m];
    {
        long i;
        for (i = 0; i < fh.found; i++)
            if ((lh.best_k + fh.list_sum[2 * i + ti]) / DIVISOR == lh.best_m)
                break;
        if (i == fh.found)
            goto done;
        for (m = 0; m < fh.n; m++)
            count[fh.own[m]] = fh.list_x[i * fh.n + m];
    }
    if (!lay_out(md, count, slots))
        goto done;
    {
        char *p = layout;
        int i;
        for (i = 0; i < SLOTS; i++)
            p += sprintf(p, "%d;", slots[i] >= 0 ? md->cat[slots[i]].id : 0);
    }
    stats_text(md, slots, ans->stats, sizeof ans->stats);
    ans->configuration = layout;
    ans->code = RC_OK;
    ans->message = "The configuration nearest the target was computed.";
    goto done;

out_of_memory:
    ans->code = RC_INFEASIBLE;
    ans->message = "Out of memory.";
done:
    free(count);
    free(slots);
    free(fsorted);
    search_free(&lh);
    search_free(&fh);
}

/* Answers one request; returns the reply as a malloc'ed string, or NULL when out of memory. */
static char *kaw_analyze(const char *request)
{
    JParser jp;
    Model md;
    Answer ans;
    Text reply = { NULL, 0, 0, 0 };
    char layout[SLOTS * 12 + 1];
    const char *command = "", *limits = "";
    size_t limits_len = 0;
    int root, node, loaded = 0, step = -1, exact = 0, s;

    memset(&md, 0, sizeof md);
    memset(&ans, 0, sizeof ans);
    ans.code = RC_MALFORMED;
    ans.message = "The request is malformed.";
    ans.configuration = "";

    root = json_parse(&jp, request);
    if (root >= 0 && jp.nodes[root].type == J_OBJ) {
        if ((node = json_member(&jp, root, "COMMAND")) >= 0 && jp.nodes[node].type == J_STR)
            command = jp.nodes[node].str;
        if ((node = json_member(&jp, root, "CONFIGURATION")) >= 0 && jp.nodes[node].type == J_STR)
            ans.configuration = jp.nodes[node].str;
        if ((node = json_member(&jp, root, "BUILDING_LIMITS")) >= 0 && jp.nodes[node].type == J_ARR) {
            limits = jp.nodes[node].raw;
            limits_len = jp.nodes[node].raw_len;
        }
        loaded = model_load(&md, &jp, root);
    }

    if (loaded) {
        stats_text(&md, md.slot, ans.stats, sizeof ans.stats);
        for (s = 0; s < NSTEPS; s++) {
            if (strncmp(command, "GET_MIN_MAX_", 12) == 0 && strcmp(command + 12, step_name[s]) == 0)
                step = s;
            if (strncmp(command, "GET_EXACT_", 10) == 0 && strcmp(command + 10, step_name[s]) == 0) {
                step = s;
                exact = 1;
            }
        }
        if (strcmp(command, "CHECK_BUILDING_LIMITS") == 0) {
            int ok = set_ranges(&md, -1) && lh_ok(&md, 0, 0, 0) && f_ok(&md, 0);
            ans.code = ok ? RC_OK : RC_INFEASIBLE;
            ans.message = ok ? "A finished build fits the building limits."
                             : "No finished build fits the building limits.";
        } else if (step >= 0) {
            run_step(&md, &jp, root, step, exact, &ans, layout);
        } else {
            ans.code = RC_UNKNOWN_COMMAND;
            ans.message = "The command is unknown.";
        }
    }

    text_add(&reply, "{", 1);
    text_add_member(&reply, "COMMAND", command, strlen(command));
    text_addf(&reply, ",\"RESPONSE\":%d", ans.code);
    text_add_member(&reply, "RESPONSE_TEXT", ans.message, strlen(ans.message));
    text_add_member(&reply, "CONFIGURATION", ans.configuration, strlen(ans.configuration));
    text_add_member(&reply, "BUILDING_LIMITS", limits, limits_len);
    text_add_member(&reply, "CONFIGURATION_STATS", ans.stats, strlen(ans.stats));
    if (ans.code == RC_OK && ans.n_minmax >= 1)
        text_addf(&reply, ",\"MIN_1\":%lld,\"MAX_1\":%lld", (long long)ans.min[0], (long long)ans.max[0]);
    if (ans.code == RC_OK && ans.n_minmax == 2)
        text_addf(&reply, ",\"MIN_2\":%lld,\"MAX_2\":%lld", (long long)ans.min[1], (long long)ans.max[1]);
    text_add(&reply, "}", 1);

    model_free(&md);
    json_free(&jp);
    if (reply.failed) {
        free(reply.buf);
        return NULL;
    }
    return reply.buf;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI entry points of com.zenlalia.kawculator.JniManager.                                     */

JNIEXPORT jboolean JNICALL
Java_com_zenlalia_kawculator_JniManager_initializeJNI(JNIEnv *env, jobject self, jobject assets)
{
    (void)env;
    (void)self;
    (void)assets;
    return JNI_TRUE;            /* the catalogue comes with each request */
}

JNIEXPORT jbyteArray JNICALL
Java_com_zenlalia_kawculator_JniManager_stringFromJNI(JNIEnv *env, jobject self, jint size,
                                                      jstring msg)
{
    const char *request;
    char *reply;
    jbyteArray out;
    jsize len;

    (void)self;
    (void)size;                 /* the length of msg; the text itself is read whole */
    if (msg == NULL || (request = (*env)->GetStringUTFChars(env, msg, NULL)) == NULL)
        return NULL;
    reply = kaw_analyze(request);
    (*env)->ReleaseStringUTFChars(env, msg, request);
    if (reply == NULL)
        return NULL;
    len = (jsize)strlen(reply);
    out = (*env)->NewByteArray(env, len);
    if (out != NULL)
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *)reply);
    free(reply);
    return out;
}

JNIEXPORT void JNICALL
Java_com_zenlalia_kawculator_JniManager_closeJNI(JNIEnv *env, jobject self)
{
    (void)env;
    (void)self;                 /* each call frees what it allocates, so nothing is held */
}
