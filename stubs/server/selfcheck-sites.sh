#!/usr/bin/env bash
# selfcheck-sites.sh: starts the plain local stand-in (StubServer) on a free port and checks, with curl
# through it as a proxy, the four film-site stand-ins (FrenchStreamHost, CineStreamHost, MovixHost,
# DuLourdHost, over the catalogue data/film-sites.json), then stops it. Bounded: the server is
# started with --max-seconds 120 and every wait has a limit.
set -u
cd "$(dirname "$0")/../.."                     # the repository root
log=$(mktemp); fails=0
java stubs/server/StubServer.java --port 0 --max-seconds 120 > "$log" 2>&1 &
pid=$!
for _ in $(seq 1 120); do grep -q '^stand-in ready on' "$log" && break; sleep 0.5; done
port=$(sed -n 's/^stand-in ready on 127.0.0.1:\([0-9]*\).*/\1/p' "$log")
[ -n "$port" ] || { echo "server did not start:"; cat "$log"; kill "$pid" 2>/dev/null; exit 1; }
ca=stubs/server/out/ca.pem
c() { curl -sS --max-time 10 -x "http://127.0.0.1:$port" --cacert "$ca" "$@"; }
code() { c -o /dev/null -w '%{http_code}' "$@"; }
check() { if printf '%s' "$2" | grep -q -- "$3"; then echo "ok   $1"; else echo "FAIL $1: $(printf '%s' "$2" | head -c 300)"; fails=$((fails+1)); fi; }
count() { printf '%s' "$1" | grep -o -- "$2" | wc -l | tr -d ' '; }

fs=https://french-stream.one
home=$(c $fs/)
hash=$(printf '%s' "$home" | sed -n "s/.*dle_login_hash = '\([0-9a-f]*\)'.*/\1/p")
check "fs home: login hash" "$hash" '^[0-9a-f]\{40\}$'
check "fs home: Par Genre block" "$home" '<div class="side-title">Par Genre</div>'
check "fs search 'phare'" "$(c $fs/engine/ajax/search.php --data-urlencode query=phare -d user_hash=$hash)" 'searchheading">Le Dernier Phare<'
check "fs search 'brigade nord': 3 seasons" "$(count "$(c $fs/engine/ajax/search.php --data-urlencode 'query=brigade nord' -d user_hash=$hash)" 'searchheading')" '^3$'
check "fs search, no match" "$(c $fs/engine/ajax/search.php --data-urlencode query=xyzzy -d user_hash=$hash)" 'notfound'
check "fs search, wrong hash" "$(code $fs/engine/ajax/search.php -d query=phare -d user_hash=bad)" '403'
check "fs films/ page 1: 18 cards" "$(count "$(c $fs/films/)" 'class="short"')" '^18$'
check "fs films/page/2/: the rest" "$(count "$(c $fs/films/page/2/)" 'class="short"')" '^3$'
check "fs films/page/3/: 404" "$(code $fs/films/page/3/)" '404'
check "fs box-office/ in rank order" "$(c $fs/box-office/ | grep -o 'short-title">[^<]*' | head -2 | tr '\n' '|')" 'Le Dernier Phare|short-title">Les Voleurs de Minuit|'
check "fs series/ genre block" "$(c $fs/series/)" 'href="/series/animation/"'
check "fs films/action/" "$(count "$(c $fs/films/action/)" 'class="short"')" '^5$'
check "fs xfsearch actor" "$(count "$(c "$fs/xfsearch/actors/Marc+Delorme/")" 'class="short"')" '^7$'
check "fs film page players" "$(c $fs/15100004-la-vallee-des-loups.html)" 'data-url="https://hoster.example/e/f04-3" data-lang="vostfr"'
check "fs episodes JSON" "$(c "$fs/engine/ajax/controller.php?mod=episodes&news_id=15202302")" '"vf":{"1":{"Filemoon":"https://hoster.example/e/s02-s2e1-vf"}'

cs=https://cinestream.info
check "cs search" "$(c "$cs/search?q=orbite+z%C3%A9ro")" 'href="https://cinestream.info/film/900002-orbite-zero"><img src="[^"]*" alt="Orbite Zéro"'
check "cs search, no match" "$(c "$cs/search?q=xyzzy")" 'Aucun résultat'
check "cs film page" "$(c $cs/film/900003-les-voleurs-de-minuit)" '<button id="Filemoon" class="playerbuttons"'
check "cs player" "$(c $cs/player/900003/1)" 'iframe src="https://hoster.example/e/f03-2"'

mx=https://movix.bet
check "movix search" "$(c "$mx/search/le%20dernier")" 'href="/movie/le-dernier-phare"'
check "movix film players" "$(c $mx/movie/le-dernier-phare)" '"version":"VF","link":"https:\\/\\/hoster.example\\/e\\/f01-1"'
check "movix seasons" "$(c $mx/tv-show/brigade-nord)" 'Saison 3'
check "movix episode" "$(c $mx/episode/brigade-nord/2-4)" '<h1>Saison 2 épisode 4 - '
check "movix episode past the end" "$(code $mx/episode/brigade-nord/2-5)" '404'

dl=https://www.dulourd.hair
check "dulourd home" "$(c $dl/)" 'article class="movie-box"'
check "dulourd search" "$(c "$dl/index.php?do=search" -d 'do=search&subaction=search&search_start=0&full_search=0&result_from=1&story=kaze+no')" 'series-gratos/5025-kaze-no-ken.html'
check "dulourd film players" "$(c $dl/films-gratos/5001-le-dernier-phare.html)" "getxfield('5001', 'lecteur2_vf', 'VF')"
check "dulourd getxfield" "$(c "$dl/engine/ajax/controller.php?mod=getxfield" -d 'id=5001&xfield=lecteur2_vf&action=playEpisode')" 'iframe src="https://hoster.example/e/f01-2"'
check "dulourd season links" "$(c https://www.dulourd.boo/series-gratos/5025-kaze-no-ken.html)" '5025-kaze-no-ken/2-saison.html"><span>Kaze no Ken</span> Saison 2'
check "dulourd episode player" "$(c $dl/engine/inc/serial/app/ajax/Season.php -d 'id=250201&xfield=lecteur2_vostfr&action=playEpisode')" 'hoster.example/e/s04-s2e1-vostfr'

kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null
rm -f "$log"
[ "$fails" -eq 0 ] && echo "self-check passed" || { echo "$fails check(s) failed"; exit 1; }
