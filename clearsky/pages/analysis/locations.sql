select location, description, what3words, lat, long from location order by id
